package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * Stand-in for the card library's card view, which no registry serves: shows a card's header
 * and one row per list item, and passes a tap on a row to that row's listener.
 */
public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    /** Shows the card. */
    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2)) {
            return;
        }
        final a_2 list = (a_2) card;
        if (list.header() != null) {
            addView(list.header().inflate(this));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final a_2.c row : list.rows()) {
            View view = list.a(row, inflater.inflate(list.d(), this, false));
            if (row instanceof a_2.a_3) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((a_2.a_3) row).click();
                    }
                });
            }
            addView(view);
        }
        setClickable(list.isClickable());
    }

    /** Replaces the card shown by another. */
    public void a(b_2 card) {
        setCard(card);
    }
}

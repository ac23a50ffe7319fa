/*
 * Stacks a list card vertically: header view, then one inflated view per row, forwarding row taps.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Stand-in for the card library's card view, which no registry serves: shows a card's header
 * and one row per list item, and passes a tap on a row to that row's listener.
 */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    /** Shows the card. */
    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // Other cards show nothing in this stub, unlike the library, which renders any Card.
        if (!(card instanceof CardWithList)) {
            return;
        }
        final CardWithList list = (CardWithList) card;
        if (list.header() != null) {
            addView(list.header().inflate(this));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final CardWithList.ListObject row : list.rows()) {
            View view = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
            if (row instanceof CardWithList.DefaultListObject) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CardWithList.DefaultListObject) row).click();
                    }
                });
            }
            addView(view);
        }
        setClickable(list.isClickable());
    }

    /** Replaces the card shown by another. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}

package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the card library's card with a list, which no registry serves: a header and rows
 * that the app's cards supply; CardViewNative shows them.
 */
public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows = new ArrayList<ListObject>();
    private boolean clickable = true;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the card: its header, its own set-up, then its rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    /** The header. */
    protected abstract CardHeader initCardHeader();

    /** The card's own set-up. */
    protected abstract void initCard();

    /** The rows, in order. */
    protected abstract List<ListObject> initChildren();

    /** The layout a row is inflated from. */
    public abstract int getChildLayoutId();

    /** Fills a row's inflated layout. */
    public abstract View setupChildView(ListObject row, View convertView);

    /** Whether the card as a whole takes taps; its rows always do. */
    protected void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public CardHeader header() {
        return header;
    }

    public List<ListObject> rows() {
        return rows;
    }

    public boolean isClickable() {
        return clickable;
    }

    /** A row of the list. */
    public interface ListObject {
    }

    /** Told when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A row that tells its listener when it is tapped. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * Ignores card in this stub, unlike cardslib, which keeps it as the row's parent card.
         */
        public DefaultListObject(Card card) {
        }

        /** Sets the listener told of taps. */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /** Tells the listener of a tap. */
        public void click() {
            if (listener != null) {
                listener.onItemClick(this);
            }
        }
    }
}

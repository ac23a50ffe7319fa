package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the card library's card with a list, which no registry serves: a header and rows
 * that the app's cards supply; CardViewNative shows them.
 */
public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows = new ArrayList<c>();
    private boolean clickable = true;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: its header, its own set-up, then its rows. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    /** The header. */
    protected abstract i a();

    /** The card's own set-up. */
    protected abstract void b();

    /** The rows, in order. */
    protected abstract List<c> c();

    /** The layout a row is inflated from. */
    public abstract int d();

    /** Fills a row's inflated layout. */
    public abstract View a(c row, View convertView);

    /** Whether the card as a whole takes taps; its rows always do. */
    protected void a(boolean clickable) {
        this.clickable = clickable;
    }

    public i header() {
        return header;
    }

    public List<c> rows() {
        return rows;
    }

    public boolean isClickable() {
        return clickable;
    }

    /** A row of the list. */
    public interface c {
    }

    /** Told when a row is tapped. */
    public interface d {
        void a(c row);
    }

    /** A row that tells its listener when it is tapped. */
    public static class a_3 implements c {
        private d listener;

        public a_3(b_2 card) {
        }

        /** Sets the listener told of taps. */
        public void a(d listener) {
            this.listener = listener;
        }

        /** Tells the listener of a tap. */
        public void click() {
            if (listener != null) {
                listener.a(this);
            }
        }
    }
}

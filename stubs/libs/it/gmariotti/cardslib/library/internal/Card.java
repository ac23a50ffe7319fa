package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Stand-in for the card library's card, which no registry serves: a card knows the context it
 * was made in and is shown by a CardViewNative.
 */
public class Card {
    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    /** The context the card was made in. */
    public Context getContext() {
        return context;
    }
}

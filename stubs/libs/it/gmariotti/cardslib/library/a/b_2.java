package it.gmariotti.cardslib.library.a;

import android.content.Context;

/**
 * Stand-in for the card library's card, which no registry serves: a card knows the context it
 * was made in and is shown by a CardViewNative.
 */
public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** The context the card was made in. */
    public Context m() {
        return context;
    }
}

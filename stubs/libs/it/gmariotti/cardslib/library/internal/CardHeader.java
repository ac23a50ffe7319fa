package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the card library's card header, which no registry serves: a title and the layout
 * that CardViewNative inflates for it.
 */
public class CardHeader {
    private String title;
    final int layoutId;

    public CardHeader(Context context, int layoutId) {
        // Ignores context in this stub, unlike cardslib, which keeps it.
        this.layoutId = layoutId;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Fills the header's inflated layout; the app's headers override it. */
    public void setupInnerViewElements(View view) {
    }

    /** Inflates the header's layout into parent and fills it. */
    public View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        setupInnerViewElements(view);
        return view;
    }
}

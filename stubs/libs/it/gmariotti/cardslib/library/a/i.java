package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the card library's card header, which no registry serves: a title and the layout
 * that CardViewNative inflates for it.
 */
public class i {
    /** The title. */
    protected String A;
    final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Fills the header's inflated layout; the app's headers override it. */
    public void a(View view) {
    }

    /** Inflates the header's layout into parent and fills it. */
    public View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        a(view);
        return view;
    }
}

/*
 * Picks a text colour for a background by its weighted brightness.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {

    /** White for text on a dark colour, black on a light one. */
    public static int getContrastColor(int color) {
        // Weights red, green and blue by 0.299, 0.587 and 0.114 and scales the sum to 0..1,
        // ignoring alpha. For #FAFAFA each channel is 250, giving about 0.98, so black is chosen.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }
}

package com.facebook.common.util;

import android.net.Uri;

/**
 * Stand-in for the image library's uri helper, whose native loader can't start under
 * Robolectric.
 */
public final class UriUtil {
    /** The uri of a drawable resource, which SimpleDraweeView shows at once. */
    public static Uri getUriForResourceId(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}

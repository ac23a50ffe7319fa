package com.facebook.common.util;

import android.net.Uri;

/** Stand-in for the image library's uri helper, which no registry serves. */
public final class e {
    /** The uri of a drawable resource, which SimpleDraweeView shows at once. */
    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}

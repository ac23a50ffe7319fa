package com.facebook.drawee.a.a;

import android.net.Uri;

/**
 * Stand-in for the image library's controller builder, which no registry serves. What it builds
 * is the controller that SimpleDraweeView shows: the uri of one image.
 */
public final class d extends com.facebook.drawee.c.b_2 {
    private Uri uri;
    private d oldController;

    /** The image to show. */
    public d a(Uri request) {
        uri = request;
        return this;
    }

    /** The view's current controller, kept when it already shows the same image. */
    public d a(d oldController) {
        this.oldController = oldController;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    /** The controller. */
    public d c() {
        if (oldController != null && oldController.uri.equals(uri)) {
            return oldController;
        }
        return this;
    }
}

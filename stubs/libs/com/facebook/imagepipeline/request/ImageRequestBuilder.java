package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for the image library's request builder, whose native loader can't start under
 * Robolectric.
 */
public final class ImageRequestBuilder {
    private final Uri source;

    private ImageRequestBuilder(Uri source) {
        this.source = source;
    }

    /** A builder for the image at source. */
    public static ImageRequestBuilder newBuilderWithSource(Uri source) {
        return new ImageRequestBuilder(source);
    }

    /** The request: the uri of the image to show. */
    public Uri build() {
        // Gives the uri itself in this stub, where Fresco builds an ImageRequest.
        return source;
    }
}

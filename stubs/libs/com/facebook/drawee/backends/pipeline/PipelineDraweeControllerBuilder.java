package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

/**
 * Stand-in for the image library's controller builder, whose native loader can't start under
 * Robolectric. What it builds is the controller that SimpleDraweeView shows: the uri of one image.
 */
public final class PipelineDraweeControllerBuilder {
    private Uri uri;
    private PipelineDraweeControllerBuilder oldController;

    /** The image to show. */
    public PipelineDraweeControllerBuilder setImageRequest(Uri request) {
        uri = request;
        return this;
    }

    /** Taps never retry a failed load here, as the callers ask (false). */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
        // Ignores enabled in this stub; Fresco turns tap-to-retry on or off with it.
        return this;
    }

    /** The view's current controller, kept when it already shows the same image. */
    public PipelineDraweeControllerBuilder setOldController(
            PipelineDraweeControllerBuilder oldController) {
        this.oldController = oldController;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    /** The controller. */
    public PipelineDraweeControllerBuilder build() {
        if (oldController != null && oldController.uri.equals(uri)) {
            return oldController;
        }
        // Returns the builder itself in this stub, where Fresco builds a separate controller.
        return this;
    }
}

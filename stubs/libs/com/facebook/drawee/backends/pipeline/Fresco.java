package com.facebook.drawee.backends.pipeline;

/**
 * Stand-in for the image library's entry point, whose native loader can't start under
 * Robolectric.
 */
public final class Fresco {
    /** A new controller builder. */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        // Works without Fresco.initialize in this stub, unlike Fresco, which needs initialize to
        // have run first.
        return new PipelineDraweeControllerBuilder();
    }
}

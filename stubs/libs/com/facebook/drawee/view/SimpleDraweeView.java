package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the image library's image view, whose native loader can't start under
 * Robolectric: shows a resource uri at once and loads an http(s) image off the main thread.
 */
public class SimpleDraweeView extends ImageView {
    private PipelineDraweeControllerBuilder controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PipelineDraweeControllerBuilder getController() {
        return controller;
    }

    /** Shows the controller's image, unless this view shows it already. */
    public void setController(final PipelineDraweeControllerBuilder controller) {
        if (controller == this.controller) {
            return;
        }
        this.controller = controller;
        setImageDrawable(null);
        final Uri uri = controller.getUri();
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        // Fetches with a bare thread and a URL stream, with no cache, in this stub, unlike Fresco,
        // which loads through its image pipeline.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleDraweeView.this.controller == controller) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w("SimpleDraweeView", "Image not loaded: " + uri, e);
                }
            }
        }).start();
    }
}

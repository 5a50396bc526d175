package com.telraren.eitvplay.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telraren.eitvplay.EitvApplication;

/**
 * The images held in memory (Glide's memory cache), dropped when screens close and on logout.
 */
public final class ImageCache {

    /**
     * Only static helpers; this class is never instantiated.
     */
    private ImageCache() {
    }

    /** Must run on the main thread. */
    public static void clearMemory() {
        Glide.get(EitvApplication.getInstance()).clearMemory();
    }

    /** Cancels the view's load and frees its image. */
    public static void release(ImageView imageView) {
        // Glide refuses a destroyed activity, so the application context lets this run while
        // screens close.
        Glide.with(imageView.getContext().getApplicationContext()).clear(imageView);
    }
}

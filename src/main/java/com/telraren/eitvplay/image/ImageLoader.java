package com.telraren.eitvplay.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images from URLs through Glide.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Glide ties the load to this context. With an activity context the load stops when that
     * activity stops.
     */
    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /** The load follows the fragment's lifecycle. */
    public static void load(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).into(imageView);
    }

    /** The target receives the image as a Bitmap. */
    @SuppressWarnings("unchecked")
    public static void load(Context context, String url, ImageTarget target) {
        // Glide wants a Target<Bitmap>, but ImageTarget is a Target<Object>. The double cast is
        // accepted because of erasure, and asBitmap makes the resource a Bitmap.
        Glide.with(context).asBitmap().load(url).into((Target<Bitmap>) (Target<?>) target);
    }
}

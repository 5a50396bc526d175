/*
 * Glide target that draws into an ImageView. ImageLoader's bitmap load calls onLoadStarted first,
 * then onResourceReady or onLoadFailed, and onLoadCleared once the request is released, so the
 * view shows the placeholder at every step except a delivered image.
 */
package com.telraren.eitvplay.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the loaded image in an ImageView, and the placeholder (which may be null) until it arrives,
 * when loading fails and once the image is released.
 */
public class ImageViewTarget extends ImageTarget {

    /**
     * The bitmap is wrapped with this context's resources, so it is scaled for the display's
     * density.
     */
    private final Context context;
    private final ImageView imageView;
    private final Drawable placeholder;

    public ImageViewTarget(Context context, ImageView imageView, Drawable placeholder) {
        this.context = context;
        this.imageView = imageView;
        this.placeholder = placeholder;
    }

    /**
     * Glide's own placeholder argument is ignored; the one given to the constructor is shown every
     * time.
     */
    @Override
    public void onLoadStarted(@Nullable Drawable requestPlaceholder) {
        imageView.setImageDrawable(placeholder);
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
        // Only a Bitmap is drawn, and ImageLoader asks Glide for one; any other resource leaves
        // the placeholder showing.
        if (resource instanceof Bitmap) {
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), (Bitmap) resource));
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable requestPlaceholder) {
        imageView.setImageDrawable(placeholder);
    }

    /**
     * After a clear the view must stop holding the released bitmap, which Glide may reuse, so the
     * placeholder replaces it.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable requestPlaceholder) {
        imageView.setImageDrawable(placeholder);
    }
}

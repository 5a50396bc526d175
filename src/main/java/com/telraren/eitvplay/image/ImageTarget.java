package com.telraren.eitvplay.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A target for code that takes the loaded image (a Bitmap) itself: subclasses override
 * onResourceReady. ImageLoader.load fills it.
 */
public class ImageTarget extends CustomTarget<Object> {

    /**
     * Empty by default so a subclass overrides only what it needs.
     */
    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
    }

    /**
     * Holds nothing. A subclass that keeps the image must drop it here.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}

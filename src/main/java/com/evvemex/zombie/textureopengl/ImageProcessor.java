package com.evvemex.zombie.textureopengl;

import android.content.Context;

/**
 * Kept by GalleryImageFDActivity for the screen's image work; it holds the context only.
 */
public class ImageProcessor {

    final Context context;

    public ImageProcessor(Context context) {
        this.context = context;
    }
}

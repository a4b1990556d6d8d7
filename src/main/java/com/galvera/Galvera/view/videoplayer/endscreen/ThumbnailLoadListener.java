/*
 * ImageLoader calls it on the main thread, where the image view may be changed; it is not called
 * when a load fails, so the view then keeps its previous image.
 */
package com.galvera.Galvera.view.videoplayer.endscreen;

import android.graphics.Bitmap;

import com.galvera.Galvera.image.ImageLoader;
import com.galvera.Galvera.view.GalveraImageView;

/**
 * Puts the loaded bitmap into its image view.
 */
class ThumbnailLoadListener implements ImageLoader.Listener {
    private final GalveraImageView imageView;

    ThumbnailLoadListener(EndscreenView endscreen, GalveraImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}

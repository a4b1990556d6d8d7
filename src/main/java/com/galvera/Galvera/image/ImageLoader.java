/*
 * Starts one thread per load, which reads the URL, decodes it with BitmapFactory and posts the
 * bitmap to the main looper for the listener. Every failure path only logs or returns, so a caller
 * cannot count on a callback arriving and its view then stays as it was.
 */
package com.galvera.Galvera.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches images off the main thread.
 */
public final class ImageLoader {

    public interface Listener {
        void onImageLoaded(Bitmap bitmap);
    }

    /**
     * Decodes the image at url with the given options (null for the defaults) and hands the bitmap
     * to the listener on the main thread. A null url, or an image that can't be had, gives no call.
     */
    public static void load(final String url, final BitmapFactory.Options options, final Listener listener) {
        // Returns before starting a thread, so a null url costs nothing and calls back nothing.
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for data it cannot decode, or when the options ask
                    // only for bounds; the listener is then not called.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onImageLoaded(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.w("Galvera", "Image " + url + " not loaded", e);
                }
            }
        }).start();
    }
}

/*
 * Turns image bytes into Bitmaps with BitmapFactory. decode reads a stream and hands a failed
 * decode back to its caller as null. load reads a drawable resource and sets it on an ImageView
 * itself, so its caller never sees the bitmap.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Decodes bitmaps from streams and resources.
 */
final class BitmapDecoder {

    /**
     * Returns null if the stream holds no image that can be decoded.
     */
    static Bitmap decode(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Decodes the drawable resource and shows it in the view. A resource that does not decode
     * leaves the view as it is.
     */
    static void load(ImageView view, Resources resources, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);

        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}

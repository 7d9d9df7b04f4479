/*
 * Offers both standard ImageView constructors, the attribute one for layout inflation, plus a way
 * to show a bitmap with the transform reset.
 */
package com.valmetec.bhajans.wallpaper.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo of one page in the photo viewer.
 */
public class PhotoPagerImageView extends ImageView {

    public PhotoPagerImageView(Context context) {
        super(context);
    }

    public PhotoPagerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap with the image matrix back at identity, so no earlier transform carries
     * over to the new photo.
     */
    public final void setImageBitmapReset(Bitmap bitmap) {
        // Reset first, so the new bitmap is never drawn under the previous photo's matrix.
        setImageMatrix(new Matrix());
        setImageBitmap(bitmap);
    }
}

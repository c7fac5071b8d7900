package com.norrenor.carsfortoddlers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads image sizes and decodes images no larger than needed, keeping their aspect ratio.
 */
public final class BitmapLoader {

    /** Returns {width, height} of the image, without decoding its pixels. */
    public static int[] getImageSize(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least as large
     * as asked, e.g. a 2000x1000 image asked for 400x300 is decoded at 1000x500.
     */
    public static Bitmap decodeScaledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {
        int[] size = getImageSize(resources, resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size[0] / (options.inSampleSize * 2) >= reqWidth
                && size[1] / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}

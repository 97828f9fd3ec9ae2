package no.velmetia.rximageview.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes images scaled down by a power of two so that they are no larger than needed for the
 * given maximum size, which keeps memory use low.
 */
public class BitmapHelper {

    /**
     * Decodes a drawable resource.
     */
    public static Bitmap decodeImage(Context context, int resourceId, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; it decodes no pixels, so the sample
        // size is known before any memory is spent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        setSampleSize(options, maxWidth, maxHeight);
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    /**
     * Decodes encoded image bytes (JPEG, PNG, WebP); null if they cannot be decoded.
     */
    public static Bitmap decodeImage(byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bytes that can't be decoded leave both sides at -1, which halves to 0 and fails any
        // positive maximum, so the sample size stays 1.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        setSampleSize(options, maxWidth, maxHeight);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Takes the largest power of two that keeps each side at or above its maximum, e.g. a
     * 1600x1200 image for 400x300 decodes at 1/4, so the result never needs scaling up. A maximum
     * of 0 leaves that side unconstrained.
     */
    private static void setSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        // With both maxima 0, every halving would pass the size checks, so this guard keeps the
        // sample size at 1.
        while ((maxWidth > 0 || maxHeight > 0)
                && options.outWidth / (sampleSize * 2) >= maxWidth
                && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        // Reset so that the second decode returns pixels instead of bounds only.
        options.inJustDecodeBounds = false;
    }
}

package no.velmetia.rximageview.factories;

import android.graphics.Bitmap;

import rx.Observable;

/**
 * A bound of 0 means unconstrained. RxImageView passes 0 for a WRAP_CONTENT side.
 */
public interface ImageObservableFactory {
    /**
     * Create an observable that emits the Bitmap
     * @param maxWidth if > 0, will constrain the bitmap to be within bounds
     * @param maxHeight if > 0, will constrain the bitmap to be within bounds
     */
    Observable<Bitmap> createImageObservable(String imageIdentifier, int maxWidth, int maxHeight);
}

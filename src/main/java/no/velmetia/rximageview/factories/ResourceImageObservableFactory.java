package no.velmetia.rximageview.factories;

import android.content.Context;
import android.graphics.Bitmap;

import no.velmetia.rximageview.helpers.BitmapHelper;

import rx.Observable;
import rx.Subscriber;

/**
 * A implementation of a ImageObservableFactory that takes a resource identifier and loads it from
 * the applications resources.
 */
public class ResourceImageObservableFactory implements ImageObservableFactory {

    private final Context context;

    public ResourceImageObservableFactory(Context context) {
        this.context = context;
    }

    /**
     * The observable will load a image using the BitmapHelper from a resource identifier.
     * @param resourceId The resource id to load
     * @param maxWidth The max width of the image
     * @param maxHeight The max height of the image
     * @return The observable to decode the image into a bitmap
     */
    @Override
    public Observable<Bitmap> createImageObservable(final String resourceId,
                                                    final int maxWidth, final int maxHeight) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // The identifier is a resource name looked up as a drawable in the package
                // of the application, not a numeric id. getIdentifier returns 0 for an unknown
                // name, and that id is passed on unchanged.
                final int id = context.getResources().getIdentifier(resourceId,
                        "drawable", context.getPackageName());
                // Runs on the subscribing thread, which RxImageView sets to the computation
                // scheduler. Exactly one bitmap is emitted, then completion.
                final Bitmap b = BitmapHelper.decodeImage(context, id, maxWidth, maxHeight);
                subscriber.onNext(b);
                subscriber.onCompleted();
            }
        });
    }
}

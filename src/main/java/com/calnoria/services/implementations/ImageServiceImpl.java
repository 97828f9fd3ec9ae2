/*
 * Loads issue images as byte arrays. A stored copy wide enough for the requested width is
 * preferred; otherwise the closest-width variant is downloaded and saved. Requests are keyed by
 * publication, issue, image identifier and requested width. A map locked on itself hands each
 * caller with that key the same observable until its end action removes the entry and cancels the
 * request. downloadImageResourceIfNotLocal turns a fetch into a status result. getBitmapByImage
 * decodes the bytes within the requested bounds. Each ImageOnSubscribe holds its request, its
 * bytes and the dimensions used as the storage key.
 */
package com.calnoria.services.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.requests.ResourceRequest;
import com.calnoria.services.implementations.responses.ImageResponse;
import com.calnoria.services.implementations.responses.StatusResponse;
import com.calnoria.services.interfaces.ImageService;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.ImageDimensions;
import com.calnoria.services.storage.ImageStorage;
import com.calnoria.services.storage.StorageObject;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.BitmapHelper;
import com.calnoria.services.utils.BitmapLruCache;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

public class ImageServiceImpl extends BaseServiceImpl implements ImageService {

    /**
     * Handed out through getBitmapCache; nothing in this class reads or fills it.
     */
    private BitmapLruCache bitmapCache = new BitmapLruCache();
    /**
     * Live observables by unique key; every read and write, including the removal in the end
     * action, happens inside synchronized blocks on this map.
     */
    private final Map<String, Observable<ImageResponse>> imageObservables = new HashMap<String, Observable<ImageResponse>>();
    private final Context applicationContext;

    public ImageServiceImpl(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public BitmapLruCache getBitmapCache() {
        return bitmapCache;
    }

    @Override
    public Observable<StatusResponse> downloadImageResourceIfNotLocal(final String publicationId, final String issueId, final Image image, final ImageDimensions maxImageDimensions) {
        // Storage is checked when this method is called, not at subscription, using the requested
        // maximum dimensions.
        boolean existsLocally = ServiceFactory.getOfflineService().getImageStorage(publicationId, issueId).hasImage(publicationId, issueId, maxImageDimensions, image.getIdentifier());

        if (!existsLocally) {
            return getImageResourceByUrl(publicationId, issueId, image, maxImageDimensions).map(new Func1<ImageResponse, StatusResponse>() {
                @Override
                public StatusResponse call(ImageResponse imageResponse) {
                    // A null byte array maps to a false status rather than an error.
                    if (imageResponse.getImage() != null) {
                        return new StatusResponse(true);
                    } else {
                        return new StatusResponse(false);
                    }
                }
            }).onErrorReturn(new Func1<Throwable, StatusResponse>() {
                @Override
                public StatusResponse call(Throwable throwable) {

                    // Errors are turned into status values instead of reaching subscribers: HTTP
                    // errors go through mapStatusCodeToException, and any other throwable is
                    // wrapped as it is.
                    if (throwable instanceof VolleyError) {
                        ServiceException serviceException = mapStatusCodeToException((VolleyError) throwable);
                        return new StatusResponse(serviceException);
                    } else {
                        return new StatusResponse(throwable);
                    }
                }
            });
        } else {
            // Image already exists, notify our caller that we're done
            return Observable.just(new StatusResponse(true));
        }
    }

    @Override
    public Observable<ImageResponse> getImageResourceByUrl(final String publicationId, final String issueId, final Image image, final ImageDimensions maxImageDimensions) {

        synchronized (imageObservables) {
            // create observable and serve from network if we haven't already created an observable
            final String key = createUniqueKey(publicationId, issueId, image.getIdentifier(), maxImageDimensions.getWidth());

            if (imageObservables.containsKey(key)) {
                return imageObservables.get(key);
            } else {
                // Kept in a local so the end action can cancel its network request.
                final ImageOnSubscribe requestBlock = new ImageOnSubscribe(publicationId, issueId, image, maxImageDimensions);
                Observable<ImageResponse> imageObservable = createMulticastSignalForKey(requestBlock, new Action0() {
                    @Override
                    public void call() {
                        synchronized (imageObservables) {
                            imageObservables.remove(key);
                        }
                        // Runs when the shared stream completes, fails or loses its last subscriber,
                        // so one subscriber leaving keeps the request the others wait for.
                        requestBlock.cancel();
                    }
                });

                // Stored while still holding the lock, so a second caller with the same key finds
                // this entry instead of creating another request.
                imageObservables.put(key, imageObservable);
                return imageObservable;
            }
        }
    }

    @Override
    public Observable<Bitmap> getBitmapByImage(final String publicationId, final String issueId, final Image image, final ImageDimensions maxImageDimensions) {
        return getImageResourceByUrl(publicationId, issueId, image, maxImageDimensions).map(new Func1<ImageResponse, Bitmap>() {
            @Override
            public Bitmap call(ImageResponse imageResponse) {
                // The map runs for each subscriber on the shared bytes, using this call's own
                // width and height bounds.
                return BitmapHelper.decodeImage(imageResponse.getImage(), maxImageDimensions.getWidth(), maxImageDimensions.getHeight());
            }
        });
    }

    private String createUniqueKey(String publicationId, String issueId, String urlIdentifier, int maxWidth) {
        return publicationId + "_" + issueId + "_" + urlIdentifier + "_" + maxWidth;
    }

    private class ImageOnSubscribe implements Observable.OnSubscribe<ImageResponse> {

        private final String publicationId;
        private final String issueId;
        private final Image image;
        private final ImageDimensions maxImageDimensions;
        /**
         * Set only once the network path starts; before that, cancel does nothing.
         */
        private ResourceRequest request;
        private byte[] resource = null;
        /**
         * Dimensions of the bytes in resource, whether chosen from storage or taken from the
         * downloaded variant; writeToLocalStorage saves under these, not under the requested
         * maximum.
         */
        private ImageDimensions imageDimensions;

        public ImageOnSubscribe(String publicationId, String issueId, Image image, ImageDimensions maxImageDimensions) {
            this.publicationId = publicationId;
            this.issueId = issueId;
            this.image = image;
            this.maxImageDimensions = maxImageDimensions;
        }

        @Override
        public void call(Subscriber<? super ImageResponse> subscriber) {
            // Storage is tried before any network work; stored bytes are emitted with true and the
            // stream completes without a request.
            readFromLocalStorage();

            if (resource != null) {
                subscriber.onNext(new ImageResponse(resource, true));
                subscriber.onCompleted();
            } else {
                requestNetwork(subscriber);
            }

        }

        public void cancel() {
            if (request != null) {
                request.cancel();
            }
        }

        private void readFromLocalStorage() {
            try {
                final ImageStorage imageStorage = ServiceFactory.getOfflineService().getImageStorage(publicationId, issueId);

                // Fetch local images
                List<ImageDimensions> dimensionsList = imageStorage.loadImagesForIdentifier(publicationId, issueId, image.getIdentifier());
                // An empty list means nothing is stored for this identifier and leaves resource
                // null; the check also keeps findValidDimensions from indexing an empty list.
                if (dimensionsList.size() > 0) {

                    imageDimensions = findValidDimensions(dimensionsList, maxImageDimensions);

                    if (imageDimensions != null) {
                        StorageObject storageObject = imageStorage.loadImage(publicationId, issueId, imageDimensions, image.getIdentifier());
                        resource = storageObject.getData();
                    }

                }


            } catch (StorageException e) {
                // A FileNotFoundException cause just means nothing is stored and is not printed;
                // any failure leaves resource null, so call goes to the network.
                if (!(e.getCause() instanceof FileNotFoundException)) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the first stored entry at least as wide as requested, otherwise the last entry
         * if Image.isCloseEnoughByWidth accepts it, otherwise null. The last entry is taken as the
         * largest. Example: with stored widths 400 and 800, a request for 600 gives 800; a request
         * for 1000 gives 800 only if 800 counts as close enough to 1000.
         */
        private ImageDimensions findValidDimensions(List<ImageDimensions> dimensionsList, ImageDimensions maxImageDimensions) {
            ImageDimensions dimensions = null;

            // Found a local image at least as wide as requested?
            for (ImageDimensions imageDimensions : dimensionsList) {
                if (imageDimensions.getWidth().intValue() >= maxImageDimensions.getWidth().floatValue()) {
                    return imageDimensions;
                }
            }

            // Could we use the biggest image if it's close enough
            int largestImageWidth = dimensionsList.get(dimensionsList.size() - 1).getWidth();
            boolean localIsCloseEnough = image.isCloseEnoughByWidth(maxImageDimensions.getWidth(), largestImageWidth);
            if (localIsCloseEnough) {
                dimensions = dimensionsList.get((dimensionsList.size() - 1));
            }

            return dimensions;
        }

        private void requestNetwork(final Subscriber<? super ImageResponse> subscriber) {
            // The variant downloaded is the one closest to the requested width for this context,
            // and its dimensions can differ from the maximum asked for.
            Image.FixedImage fixedImage = image.getClosestImageByWidth(applicationContext, maxImageDimensions.getWidth());
            imageDimensions = fixedImage.getImageDimensions();

            request = new ResourceRequest(fixedImage.getUrl(), null, new Response.Listener<NetworkObject<byte[]>>() {
                @Override
                public void onResponse(NetworkObject<byte[]> response) {
                    // A not-modified reply emits nothing and only completes the stream.
                    if (response.isModified) {
                        resource = response.object;

                        subscriber.onNext(new ImageResponse(resource, false));

                        writeToLocalStorage(response);
                    }
                    subscriber.onCompleted();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ServiceException serviceException = mapStatusCodeToException(error);
                    // The error is passed on only when this block holds no bytes.
                    if (resource == null) {
                        subscriber.onError(serviceException);
                    }
                }
            });

            ServiceFactory.getOperationQueue().submitNoCacheRequest(request);

        }

        private void writeToLocalStorage(NetworkObject<byte[]> response) {
            try {
                ImageStorage imageStorage = ServiceFactory.getOfflineService().getImageStorage(publicationId, issueId);
                // Saved with the response headers under the downloaded variant's dimensions, so a
                // later readFromLocalStorage can find it by width.
                imageStorage.saveImage(publicationId, issueId, imageDimensions, image.getIdentifier(), response.headers, response.object);
            } catch (StorageException e) {
                Log.w("ImageServiceImpl", "Failed writing Image byte array to disk");
                // Nothing to do here. Image will get pulled from network upon next access
            }
        }

    }

}

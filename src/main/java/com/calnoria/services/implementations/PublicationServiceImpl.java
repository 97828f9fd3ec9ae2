/*
 * Serves one shared stream of publication data for each publication id. When a stream is
 * subscribed, any copy held in publication storage is emitted first, with true as the response's
 * third argument. A network request carrying the stored ETag follows, and the request repeats on a
 * timer whose interval comes from the cached configuration. A modified network response is emitted
 * with false, saved back to storage, and its headers supply the ETag for the next request. Errors
 * reach the subscriber only while no publication has been loaded from either source.
 */
package com.calnoria.services.implementations;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.exceptions.MissingConfigException;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.requests.PublicationRequest;
import com.calnoria.services.implementations.responses.PublicationResponse;
import com.calnoria.services.interfaces.PublicationService;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.model.issue.IssueSummaryFormatType;
import com.calnoria.services.storage.StorageObject;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.JsonHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Implementation of {@link com.calnoria.services.interfaces.PublicationService}.
 */
public class PublicationServiceImpl extends BaseServiceImpl implements PublicationService {

    /**
     * In seconds; used when the cached configuration gives no refresh interval.
     */
    private static final int DEFAULT_PUBLICATION_REFRESH_INTERVAL = 60;
    /**
     * Guarded by synchronizing on the map; the cleanup action given to createMulticastSignalForKey
     * removes an id's entry so a later call builds a new stream.
     */
    private final Map<String, Observable<PublicationResponse>> publicationObservables = new HashMap<String, Observable<PublicationResponse>>();

    @Override
    public Observable<PublicationResponse> getPublicationById(final String publicationId) {
        // Holding the lock across the check and the put ensures that concurrent callers for the
        // same id get the same observable.
        synchronized (publicationObservables) {
            Observable<PublicationResponse> observable;
            if (publicationObservables.containsKey(publicationId)) {
                observable = publicationObservables.get(publicationId);
            } else {
                observable = createMulticastSignalForKey(new PublicationOnSubscribe(publicationId),
                        new Action0() {
                            @Override
                            public void call() {
                                synchronized (publicationObservables) {
                                    publicationObservables.remove(publicationId);
                                }
                            }
                        });
                publicationObservables.put(publicationId, observable);
            }
            return observable;
        }
    }

    /**
     * Each instance belongs to one cached stream, and its publication and publicationMeta fields
     * are shared by the storage read, every network callback and each timer tick.
     */
    private class PublicationOnSubscribe implements Observable.OnSubscribe<PublicationResponse> {

        private final String publicationId;
        private Publication publication = null;
        private Map<String, String> publicationMeta = null;

        public PublicationOnSubscribe(String publicationId) {
            this.publicationId = publicationId;
        }

        @Override
        public void call(final Subscriber<? super PublicationResponse> subscriber) {

            //fetched from storage
            readFromLocalStorage();
            // Nothing is emitted here when storage held no readable copy; the subscriber then
            // waits for the network.
            if (publication != null) {
                String etag = getEtagFromHeader(publicationMeta);
                subscriber.onNext(new PublicationResponse(publication, etag, true));
            }

            //fetched from network
            requestNetwork(publicationId, subscriber);

            // The interval is read once at subscription time, and the first tick comes after one
            // full interval; with 300 seconds, requests go out at subscription and then at 300,
            // 600 and so on.
            final Subscription sub = Observable.interval(getPublicationRefreshInterval(), TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    requestNetwork(publicationId, subscriber);
                }
            });

            // Attaching the timer to the subscriber means that unsubscribing the subscriber also
            // stops the periodic requests.
            subscriber.add(new Subscription() {
                @Override
                public void unsubscribe() {
                    sub.unsubscribe();
                }

                @Override
                public boolean isUnsubscribed() {
                    return false;
                }
            });
        }

        private void readFromLocalStorage() {
            try {
                // A missing file, seen as a StorageException caused by FileNotFoundException, is
                // expected and not printed; after any failure, publication stays null, so later
                // network errors do reach the subscriber.
                StorageObject storageObject = ServiceFactory.getPublicationStorage().loadPublication(publicationId);
                publication = mapToPublication(storageObject);
                publicationMeta = storageObject.getMeta();
            } catch (StorageException e) {
                if (!(e.getCause() instanceof FileNotFoundException)) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void requestNetwork(String publicationId, final Subscriber<? super PublicationResponse> subscriber) {
            // The ETag comes from the latest stored or network headers, so each repeat request
            // sends the newest known ETag.
            String localEtag = getEtagFromHeader(publicationMeta);

            try {
                PublicationRequest publicationRequest = new PublicationRequest(
                        createUrl(publicationId),
                        localEtag,
                        null,
                        new Response.Listener<NetworkObject<Publication>>() {

                            @Override
                            public void onResponse(NetworkObject<Publication> networkObj) {
                                // When the response is not modified, nothing is emitted and
                                // storage is left as it is.
                                if (networkObj.isModified) {
                                    publication = networkObj.object;
                                    publicationMeta = networkObj.headers;
                                    String etag = getEtagFromHeader(publicationMeta);
                                    subscriber.onNext(new PublicationResponse(publication, etag, false));
                                    // The new value is emitted before it is written to storage, so
                                    // a write failure does not hold back subscribers.
                                    writeToLocalStorage(publicationId, networkObj);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ServiceException ex = mapStatusCodeToException(volleyError);
                                // Once any publication is known, errors are dropped, so the stream
                                // stays open and keeps its last good value.
                                if (publication == null) {
                                    subscriber.onError(ex);
                                }
                            }
                        }
                );

                // The request is submitted through the no-cache path of the operation queue.
                ServiceFactory.getOperationQueue().submitNoCacheRequest(publicationRequest);

            } catch (MissingConfigException e) {
                if (publication == null) {
                    subscriber.onError(e);
                }
            }
        }

        /**
         * The configured value is used only when a configuration is cached and the value is
         * non-null; otherwise 60 seconds is used.
         */
        public int getPublicationRefreshInterval() {
            if (ServiceFactory.getConfigService().hasCachedConfiguration()) {
                final Configuration config = ServiceFactory.getConfigService().getCachedConfiguration();
                final Integer publicationRefreshInterval = config.getPublicationRefreshInterval();
                if (publicationRefreshInterval != null) {
                    return publicationRefreshInterval;
                }
            }
            return DEFAULT_PUBLICATION_REFRESH_INTERVAL;
        }

        private Publication mapToPublication(StorageObject storageObject) throws IOException {
            ObjectMapper om = JsonHelper.getObjectMapper();
            return om.readValue(storageObject.getData(), Publication.class);
        }

        /**
         * Requires a cached configuration with a "publication" endpoint and throws
         * MissingConfigException otherwise. The template's placeholder is replaced by the id (a
         * template ending "/{{publicationId}}" with id "abc" ends "/abc"), then a formatNames
         * query for the portrait format is appended.
         */
        public String createUrl(String publicationId) throws MissingConfigException {
            if (!ServiceFactory.getConfigService().hasCachedConfiguration()) {
                throw new MissingConfigException("No configuration found");
            }

            final Configuration config = ServiceFactory.getConfigService().getCachedConfiguration();
            if (config.getEndpoints() == null || !config.getEndpoints().containsKey("publication")) {
                throw new MissingConfigException("Missing configuration param: endpoints:publication");
            }

            return config.getEndpoints().get("publication").replace(
                    "{{publicationId}}", publicationId) + "?formatNames=" + IssueSummaryFormatType.FORMAT_PORTRAIT.getName()
                    ;
        }

        /**
         * The headers are saved with the data, so a later read from storage recovers the ETag; a
         * failure only logs a warning.
         */
        private void writeToLocalStorage(String publicationId, NetworkObject<Publication> networkObject) {
            ObjectMapper om = JsonHelper.getObjectMapper();
            try {
                byte[] data = om.writeValueAsBytes(networkObject.object);
                ServiceFactory.getPublicationStorage().savePublication(publicationId, networkObject.headers, data);
            }
            catch (IOException e) {
                Log.w("PublicationServiceImpl", "Failed mapping Publication object to byte array");
            }
            catch (StorageException e) {
                Log.w("PublicationServiceImpl", "Failed writing Publication byte array to disk");
            }
        }
    }
}

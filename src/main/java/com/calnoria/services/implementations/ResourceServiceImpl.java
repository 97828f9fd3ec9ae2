/*
 * Fetches issue assets and zip resources, and lets concurrent callers share one in-flight stream
 * per request. getResourceByUrl keeps one shared observable per publication, issue and URL in
 * resourceObservables. Its ResourceOnSubscribe reads the issue storage first, goes to the network
 * only on a miss, and saves what it downloads under the md5 of the URL. The download helpers check
 * that same md5 key before asking for a resource and reduce each result to a StatusResponse.
 * loadZipResource shares one stream per zip name and revalidates a stored zip with its ETag, while
 * updateZipResourceUrlMapping must run before getUnzippedResourceByUrl can find anything.
 */
package com.calnoria.services.implementations;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.NetworkException;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.requests.ResourceRequest;
import com.calnoria.services.implementations.responses.ResourceResponse;
import com.calnoria.services.implementations.responses.StatusResponse;
import com.calnoria.services.interfaces.ResourceService;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.config.ZipResources;
import com.calnoria.services.storage.StorageObject;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.FileHelper;
import com.calnoria.services.utils.MimeTypeHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.FuncN;

public class ResourceServiceImpl extends BaseServiceImpl implements ResourceService {
    private final static String FONTS_ASSETS_FOLDER = "fonts";
    /**
     * Retry limits read by ResourceRetryPolicy: a network failure gets up to three retries, and
     * any other failure gets one.
     */
    private final static int MAX_RETRY_NETWORK_ERRORS = 3;
    private final static int MAX_RETRY_OTHER_ERRORS = 1;

    /**
     * Shared in-flight streams keyed by createUniqueKey; an entry lives until the stream's
     * termination action removes it, and every access holds this map's lock.
     */
    private final Map<String, Observable<ResourceResponse>> resourceObservables = new HashMap<String, Observable<ResourceResponse>>();
    /**
     * Same sharing for zip downloads, but keyed by zip name alone, so a second call with another
     * URL for the same name gets the first stream.
     */
    private final Map<String, Observable<StatusResponse>> zipResourceObservables = new HashMap<String, Observable<StatusResponse>>();
    /**
     * Null until updateZipResourceUrlMapping runs, then replaced as a whole and never edited in
     * place.
     */
    private Map<String, String> zipResourceUrlMapping = null;
    private final Context context;
    /**
     * File names found in the assets fonts folder at construction; empty if listing failed, so
     * every font lookup then returns null.
     */
    private List<String> bundledFonts;

    public ResourceServiceImpl(Context context) {
        this.context = context;
        try {
            bundledFonts = Arrays.asList(context.getAssets().list(FONTS_ASSETS_FOLDER));
        } catch (IOException e) {
            bundledFonts = new ArrayList<String>();
        }
    }

    /**
     * Checks the issue storage for the md5 of the URL, the same key ResourceOnSubscribe saves
     * under, and emits success at once if it is there. Otherwise it fetches with
     * ResourceRetryPolicy, maps a response with bytes to success and one without to failure, and
     * turns an error left after the retries into a StatusResponse holding the throwable, so
     * subscribers never receive onError.
     */
    @Override
    public Observable<StatusResponse> getDownloadResourceIfNotLocal(String publicationId, String issueId, String url) {
        boolean existsLocally = ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).hasIssueAsset(publicationId, issueId, FileHelper.md5(url));

        return !existsLocally ?
                getResourceByUrl(publicationId, issueId, url).retry(new ResourceRetryPolicy()).map(new Func1<ResourceResponse, StatusResponse>() {
                    @Override
                    public StatusResponse call(ResourceResponse resourceResponse) {
                        return resourceResponse.getResource() != null ? new StatusResponse(true) : new StatusResponse(false);
                    }
                }).onErrorReturn(new Func1<Throwable, StatusResponse>() {
                    @Override
                    public StatusResponse call(Throwable throwable) {
                        return new StatusResponse(throwable);
                    }
                }) : Observable.just(new StatusResponse(true));

    }

    /**
     * RxJava passes 1 as the count on the first failure. A NetworkException is retried while the
     * count is at most 3, so the request fails for good on the fourth network failure; any other
     * error is retried once and then passed on.
     */
    private static class ResourceRetryPolicy implements Func2<Integer, Throwable, Boolean>{

        @Override
        public Boolean call(Integer retryCount, Throwable throwable) {
            return throwable instanceof  NetworkException ? retryCount <= MAX_RETRY_NETWORK_ERRORS : retryCount <= MAX_RETRY_OTHER_ERRORS;
        }
    }

    /**
     * Builds one stream per URL missing from issue storage, so URLs already stored add nothing and
     * the list holds only the missing ones, in the set's iteration order. There is no retry and no
     * error mapping here: zip emits one list once every source has emitted, and one failing source
     * fails the whole result.
     */
    @Override
    public Observable<List<StatusResponse>> getDownloadResourcesIfNotLocal(String publicationId, String issueId, Set<String> urls) {
        List<Observable<ResourceResponse>> obsList = new ArrayList<Observable<ResourceResponse>>();
        for (final String url : urls) {
            boolean existsLocally = ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).hasIssueAsset(publicationId, issueId, FileHelper.md5(url));
            if (!existsLocally) {

                Observable<ResourceResponse> observable =
                        getResourceByUrl(publicationId, issueId, url);

                obsList.add(observable);
            }
        }

        return Observable.zip(obsList, new FuncN<List<StatusResponse>>() {
            @Override
            public List<StatusResponse> call(Object... objects) {
                List<StatusResponse> statusResponses = new ArrayList<>();
                for (Object object : objects) {

                    if(((ResourceResponse) object).getResource() != null) {
                        statusResponses.add(new StatusResponse(true));
                    } else {
                        statusResponses.add(new StatusResponse(false));
                    }

                }
                return statusResponses;
            }
        });
    }

    /**
     * Returns the stream already registered for this publication, issue and URL if there is one;
     * otherwise it wraps a new ResourceOnSubscribe with createMulticastSignalForKey and registers
     * it. Holding the map lock across lookup and insert keeps two callers from starting two
     * requests for one key. Example: publication "p", issue "7" and URL "u" share the key "p_7_u".
     */
    @Override
    public Observable<ResourceResponse> getResourceByUrl(final String publicationId, final String issueId, final String url) {

        synchronized (resourceObservables) {
            Observable<ResourceResponse> observable;
            final String key = createUniqueKey(publicationId, issueId, url);

            if (resourceObservables.containsKey(key)) {
                observable = resourceObservables.get(key);
            } else {
                final ResourceOnSubscribe requestBlock = new ResourceOnSubscribe(publicationId, issueId, url);

                Observable<ResourceResponse> resourceObservable = createMulticastSignalForKey(requestBlock,
                        new Action0() {
                            @Override
                            public void call() {
                                // Runs outside the synchronized block, so removal takes the map
                                // lock to stay ordered with concurrent lookups and inserts.
                                synchronized (resourceObservables) {
                                    resourceObservables.remove(key);
                                }
                                // Runs when the shared stream completes, fails or loses its last
                                // subscriber, so one subscriber leaving keeps the request the
                                // others wait for.
                                requestBlock.cancel();
                            }
                        });


                resourceObservables.put(key, resourceObservable);
                observable = resourceObservable;
            }
            return observable;
        }
    }

    /**
     * Goes through the service from ServiceFactory rather than this instance, turns any error into
     * an empty stream, and blocks the calling thread until the first response. It returns null on
     * error or when the stream completes empty, as it does after a not-modified network answer.
     */
    @Override
    public ResourceResponse getResourceByUrlAsync(String publicationId, String issueId, String url) {
        return ServiceFactory.getResourceService().getResourceByUrl(publicationId, issueId, url)
                .onErrorResumeNext(Observable.<ResourceResponse>empty()).toBlocking()
                .firstOrDefault(null);
    }

    /**
     * Resolves the URL through zipResourceUrlMapping to a stored path and opens it from config
     * storage, taking the MIME type from the URL. Returns null before any mapping is set, for URLs
     * not in it, or when storage throws.
     */
    @Override
    public ResourceResponse getUnzippedResourceByUrl(String url) {
        String filename = "";
        if (zipResourceUrlMapping == null || !zipResourceUrlMapping.containsKey(url)) {
            return null;
        }

        String zipResourcePathAndFilename = zipResourceUrlMapping.get(url);
        String mimeType = MimeTypeHelper.getMimeTypeForUrl(url);
        try {
            InputStream resourceInputStream = ServiceFactory.getConfigStorage().loadUnzippedResource(zipResourcePathAndFilename);

            return new ResourceResponse(resourceInputStream,
                    mimeType, null, true);
        } catch (StorageException e) {
            Log.e("ResourceServiceImpl", "Cannot read unzipped resource from disk: "+filename);
        }
        return null;
    }

    /**
     * Only the last path segment is matched, so a URL ending in fonts/Serif.ttf looks up the asset
     * Serif.ttf.
     */
    @Override
    public InputStream getBundledFontIfExist(String url) {
        String fontName = Uri.parse(url).getLastPathSegment();

        return getBundledFontIfExists(fontName);
    }

    /**
     * Merges the mappings of every required zip and then every optional zip into a fresh map, and
     * swaps it in with one assignment, so readers see either the old mapping or the new one, never
     * a partial one. Later putAll calls overwrite earlier ones, so an optional zip that maps the
     * same URL as a required zip wins.
     */
    @Override
    public void updateZipResourceUrlMapping(ZipResources zipResources) {
        Map<String, String> newZipResourceUrlMapping = new HashMap<String, String>();
        for (String requiredZipResource : zipResources.getRequired().keySet()) {
            Map<String, String> mapping = ServiceFactory.getConfigStorage().getZipResourceMapping(requiredZipResource);
            newZipResourceUrlMapping.putAll(mapping);
        }
        for (String optionalZipResource : zipResources.getOptional().keySet()) {
            Map<String, String> mapping = ServiceFactory.getConfigStorage().getZipResourceMapping(optionalZipResource);
            newZipResourceUrlMapping.putAll(mapping);
        }

        zipResourceUrlMapping = newZipResourceUrlMapping;
    }

    /**
     * Only names listed at construction are opened; an open failure is logged and gives null.
     */
    private InputStream getBundledFontIfExists(String fontName) {
        if (bundledFonts.contains(fontName)) {
            try {
                return context.getAssets().open(FONTS_ASSETS_FOLDER + "/" + fontName);
            } catch (IOException e) {
                Log.e("ResourceServiceImpl", "Cannot read bundled font from disk: " + fontName);
            }
        }
        return null;
    }

    /**
     * Looks for a font in the local zip resource storage; currently unused.
     */
    private InputStream getZipResourceFont(String fontName) {
        InputStream stream = null;
        try {
            stream = ServiceFactory.getConfigStorage().loadFont(fontName);

        } catch (StorageException e) {
            Log.e("ResourceServiceImpl", "Cannot read zipresource font from disk: " + fontName);
        }

        return stream;
    }

    private String createUniqueKey(String publicationId, String issueId, String url) {
        return publicationId + "_" + issueId + "_" + url;
    }

    /**
     * Shares one stream per zip name under the map lock, as getResourceByUrl does per key; the
     * termination action only removes the map entry, since the zip request keeps no handle to
     * cancel.
     */
    @Override
    public Observable<StatusResponse> loadZipResource(final String name, String url) {
        synchronized (zipResourceObservables) {
            Observable<StatusResponse> observable;
            if (zipResourceObservables.containsKey(name)) {
                observable = zipResourceObservables.get(name);
            } else {
                zipResourceObservables.put(name, createMulticastSignalForKey(new ZipResourceOnSubscribe( name, url), new Action0() {
                    @Override
                    public void call() {
                        synchronized (zipResourceObservables) {
                            zipResourceObservables.remove(name);
                        }
                    }
                }));
                observable = zipResourceObservables.get(name);
            }

            return observable;
        }
    }

    // --- private

    private class ResourceOnSubscribe implements Observable.OnSubscribe<ResourceResponse> {

        private final String publicationId;
        private final String issueId;
        private final String url;
        private byte[] resource = null;
        private Map<String, String> resourceMeta = null;
        private ResourceRequest request;

        public ResourceOnSubscribe(String publicationId, String issueId, String url) {
            this.publicationId = publicationId;
            this.issueId = issueId;
            this.url = url;
        }

        /**
         * Stored bytes are emitted with true as the last ResourceResponse argument and the stream
         * completes; only a storage miss leads to a network request.
         */
        @Override
        public void call(Subscriber<? super ResourceResponse> subscriber) {

            readFromLocalStorage();

            if (resource != null) {
                subscriber.onNext(new ResourceResponse(resource, resourceMeta, true));
                subscriber.onCompleted();
            } else {
                requestNetwork(subscriber);
            }
        }

        /**
         * Does nothing after a storage hit or before requestNetwork has run, because no request
         * exists yet.
         */
        public void cancel() {
            if (request != null) {
                request.cancel();
            }
        }

        /**
         * A missing file arrives as a StorageException caused by FileNotFoundException, which is
         * an ordinary miss, so only other causes print a stack trace; in both cases resource stays
         * null.
         */
        private void readFromLocalStorage() {
            try {
                StorageObject storageObject = ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).loadIssueAsset(publicationId, issueId, FileHelper.md5(url));
                resource = storageObject.getData();
                resourceMeta = storageObject.getMeta();

            } catch (StorageException e) {
                if (!(e.getCause() instanceof FileNotFoundException)) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Submits a request without an ETag. A modified answer is kept in the fields and emitted
         * with false as the last argument, while a not-modified answer completes with no item.
         * Errors are reported only while no bytes are held.
         */
        private void requestNetwork(final Subscriber<? super ResourceResponse> subscriber) {
            request = new ResourceRequest(url, null,
                    new Response.Listener<NetworkObject<byte[]>>() {
                        @Override
                        public void onResponse(NetworkObject<byte[]> response) {
                            if (response.isModified) {
                                resource = response.object;
                                resourceMeta = response.headers;

                                subscriber.onNext(new ResourceResponse(resource, resourceMeta, false));

                                // Written after onNext, so subscribers get the bytes without
                                // waiting on the disk; a write failure is only logged.
                                writeToLocalStorage(response);
                            }
                            subscriber.onCompleted();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    ServiceException serviceException = mapStatusCodeToException(volleyError);

                    if (resource == null) {
                        subscriber.onError(serviceException);
                    }
                }
            });
            ServiceFactory.getOperationQueue().submitNoCacheRequest(request);
        }

        private void writeToLocalStorage(NetworkObject<byte[]> response) {
            try {
                ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).saveIssueAsset(publicationId, issueId, FileHelper.md5(url), response.headers, response.object);
            } catch (StorageException e) {
                Log.w("ResourceServiceImpl", "Failed writing Article byte array to disk");
            }

        }
    }

    /**
     * Keeps a zip resource current: a stored zip that verifies and carries an ETag is revalidated
     * with that ETag, and anything else is downloaded in full.
     */
    private class ZipResourceOnSubscribe implements Observable.OnSubscribe<StatusResponse> {

        private final String url;
        private final String name;

        public ZipResourceOnSubscribe(String name, String url) {
            this.url = url;
            this.name = name;
        }

        /**
         * Returns null when verification or storage throws or the metadata has no ETag, which
         * makes call request the whole file.
         */
        private String verifyAndRetrieveEtag() {
            try {
                Map<String, String> metaMap = ServiceFactory.getConfigStorage().verifyAndUnpackZipResource(name);

                return (metaMap.containsKey("ETag")) ? metaMap.get("ETag") : null;
            } catch (StorageException e) {
                return null;
            }

        }

        /**
         * With a valid local copy it emits false first and then the network result, so subscribers
         * may see two items; without one, only the network result arrives.
         */
        @Override
        public void call(Subscriber<? super StatusResponse> subscriber) {
            String etag = verifyAndRetrieveEtag();
            if (etag != null) {
                subscriber.onNext(new StatusResponse(false));
                requestNetwork(url, etag, subscriber);
            } else {
                requestNetwork(url, null, subscriber);
            }
        }

        /**
         * Every outcome ends in onNext and onCompleted, because errors become a StatusResponse
         * holding the mapped exception, so this stream never calls onError. The emitted flag is
         * isModified, which is true only after a fresh download.
         */
        private void requestNetwork(String url, String etag, final Subscriber<? super StatusResponse> subscriber) {
            ResourceRequest request = new ResourceRequest(url, etag,
                    new Response.Listener<NetworkObject<byte[]>>() {
                        @Override
                        public void onResponse(NetworkObject<byte[]> response) {
                            if (response.isModified) {
                                writeToLocalStorage(response);
                            }
                            subscriber.onNext(new StatusResponse(response.isModified));
                            subscriber.onCompleted();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ServiceException serviceException = mapStatusCodeToException(volleyError);
                    subscriber.onNext(new StatusResponse(serviceException));
                    subscriber.onCompleted();
                }
            });
            ServiceFactory.getOperationQueue().submitNoCacheRequest(request);
        }

        /**
         * A save failure is only logged, and the status emitted afterwards still reports modified.
         */
        private void writeToLocalStorage(NetworkObject<byte[]> response) {
            try {
                ServiceFactory.getConfigStorage().saveZipResource(name, response.headers, response.object);
            } catch (StorageException e) {
                Log.w("ResourceServiceImpl", "Failed writing and unpacking " + name + " byte array to disk");
            }
        }
    }
}

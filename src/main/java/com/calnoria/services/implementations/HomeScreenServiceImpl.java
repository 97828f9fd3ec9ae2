/*
 * Serves the home screen configuration from an in-memory copy, a copy on disk and the network.
 * Calls get the observable held in a field until its end action clears it. On subscribe, the disk
 * copy is loaded if memory is empty. With no copy the subscriber waits for the network; a copy
 * checked within the last 15 minutes is emitted alone. An older copy is emitted and then
 * revalidated with its etag. Changed network data replaces the memory and disk copies and is
 * emitted with the flag false instead of true.
 */
package com.calnoria.services.implementations;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.requests.HomeScreensRequest;
import com.calnoria.services.implementations.responses.HomeScreenResponse;
import com.calnoria.services.interfaces.HomeScreenService;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.model.config.HomeScreens;
import com.calnoria.services.storage.StorageObject;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.JsonHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;

public class HomeScreenServiceImpl extends BaseServiceImpl implements HomeScreenService {

    private final static int EXPIRATION_TIME_MINUTES = 15;

    /**
     * Time the last network request started. It is null before any check, or after a request fails
     * with nothing cached, and isExpired treats null as expired.
     */
    private Date homescreensLastChecked;
    /**
     * Headers stored with the current copy; the etag for conditional requests is read from them,
     * so they must be replaced together with cachedHomeScreens.
     */
    private Map<String, String> cachedHomeScreensMeta;
    private HomeScreens cachedHomeScreens;

    private Observable<HomeScreenResponse> homescreensObservable;

    @Override
    public Observable<HomeScreenResponse> getHomeScreens() {
        // Returned as long as the end action below has not cleared it, so callers in the meantime
        // get the same observable instead of a new one.
        if (homescreensObservable != null) {
            return homescreensObservable;
        } else {
            homescreensObservable = createMulticastSignalForKey(new Observable.OnSubscribe<HomeScreenResponse>() {

                @Override
                public void call(final Subscriber<? super HomeScreenResponse> subscriber) {

                    // Fetch locally stored homescreens if cached does not exist
                    if (cachedHomeScreens == null) {
                        try {
                            StorageObject storageObject = ServiceFactory.getHomescreenStorage().loadHomescreens();
                            cachedHomeScreens = mapToHomeScreens(storageObject);
                            cachedHomeScreensMeta = storageObject.getMeta();
                        } catch (StorageException e) {
                            // A FileNotFoundException cause means nothing has been saved yet,
                            // which is expected on first use and is not printed. In every failure
                            // case the memory copy stays null and the network path below is taken.
                            if (!(e.getCause() instanceof FileNotFoundException)) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    final String etag = getEtagFromHeader(cachedHomeScreensMeta);

                    // We have nothing cached, we just have to wait for the network
                    if (cachedHomeScreens == null) {

                        // No etag is sent here, so a full body is expected; a not-modified reply
                        // would only complete the stream with nothing emitted.
                        requestNetwork(null, subscriber);

                    } else if (isExpired()) {

                        // Call onNext before checking network if we have a cached response
                        subscriber.onNext(new HomeScreenResponse(cachedHomeScreens, etag, true));

                        // The cached copy goes out before the network call so the caller can show
                        // it at once; a changed result follows as a second item.
                        requestNetwork(etag, subscriber);


                    } else {
                        // If homescreens isn't expired, let's emit caches response and be done with it
                        subscriber.onNext(new HomeScreenResponse(cachedHomeScreens, etag, true));
                        subscriber.onCompleted();
                    }
                }
            }, new Action0() {
                @Override
                public void call() {
                    // Clearing the field lets the next getHomeScreens call build a new observable,
                    // which is what leads to a new expiry check.
                    homescreensObservable = null;
                }
            });

            return homescreensObservable;
        }
    }

    private HomeScreens mapToHomeScreens(StorageObject storageObject) throws IOException {
        ObjectMapper mapper = JsonHelper.getObjectMapper();
        return mapper.readValue(storageObject.getData(), HomeScreens.class);
    }

    private void requestNetwork(final String etag, final Subscriber<? super HomeScreenResponse> subscriber) {
        // Stamped before the request is sent, so the 15-minute window counts from the start of the
        // check, and isExpired already returns false while the request is in flight.
        homescreensLastChecked = new Date();
        HomeScreensRequest request = new HomeScreensRequest(createUrl(), etag, null, new Response.Listener<NetworkObject<HomeScreens>>() {
            @Override
            public void onResponse(NetworkObject<HomeScreens> response) {
                // A not-modified reply emits nothing here, because the caller already received the
                // cached copy before the request.
                if (response.isModified) {
                    cachedHomeScreens = response.object;
                    cachedHomeScreensMeta = response.headers;

                    String etag = getEtagFromHeader(cachedHomeScreensMeta);
                    subscriber.onNext(new HomeScreenResponse(cachedHomeScreens, etag, false));

                    // Disk is written after emitting, so a storage failure only logs and never
                    // holds back or fails the response.
                    writeToLocalStorage(response);
                }
                subscriber.onCompleted();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ServiceException serviceException = mapStatusCodeToException(error);
                // Network failures are hidden whenever a copy exists, which is emitted again as
                // cached; only with no copy at all does the caller see the mapped exception.
                if (cachedHomeScreens != null) {
                    subscriber.onNext(new HomeScreenResponse(cachedHomeScreens, etag, true));
                    subscriber.onCompleted();
                } else {
                    homescreensLastChecked = null;
                    subscriber.onError(serviceException);
                }
            }
        });

        ServiceFactory.getOperationQueue().submitNoCacheRequest(request);
    }

    public String createUrl() {
        Configuration config = ServiceFactory.getConfigService().getCachedConfiguration();
        if (config != null) {
            // Null when no configuration has been cached yet.
            return config.getEndpoints().get("homescreens");
        }
        return null;
    }

    private void writeToLocalStorage(NetworkObject<HomeScreens> response) {
        ObjectMapper mapper = JsonHelper.getObjectMapper();
        try {
            // Serializes the parsed object back to JSON and saves the headers with it, so
            // mapToHomeScreens can read it back and the stored etag is there for the next
            // conditional request.
            byte[] data = mapper.writeValueAsBytes(response.object);
            ServiceFactory.getHomescreenStorage().saveHomescreens(response.headers, data);
        } catch (IOException e) {
            Log.w("HomeScreenServiceImpl", "Failed mapping HomeScreens object to byte array");
        } catch (StorageException e) {
            Log.w("HomeScreenServiceImpl", "Failed writing HomeScreens byte array to disk");
        }
    }

    private boolean isExpired() {

        // Example: checked at minute 0, the expiry is minute 15; at exactly minute 15 the copy is
        // still fresh because after is strict, and a moment later it is expired.
        if (homescreensLastChecked == null ||
                new Date().after(getExpirationDate(homescreensLastChecked))) {
            return true;
        } else {
            return false;
        }

    }

    private Date getExpirationDate(Date homescreensLastChecked) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(homescreensLastChecked);
        cal.add(Calendar.MINUTE, EXPIRATION_TIME_MINUTES);
        Date validUntil = cal.getTime();
        return validUntil;
    }

}

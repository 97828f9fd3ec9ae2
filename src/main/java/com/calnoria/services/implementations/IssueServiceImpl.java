/*
 * Builds and caches streams of a publication's issue, each of which first emits any copy held in
 * local storage and then fetches the issue over the network. A stream that polls on a timer and a
 * stream that completes after the first reply are kept in separate maps, keyed by publication and
 * issue id. Each stream keeps its own current issue and headers, shared by the storage read and
 * the network callbacks. These fields supply the etag sent with every request and decide whether a
 * failure reaches the subscriber or is dropped.
 */
package com.calnoria.services.implementations;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.exceptions.MissingConfigException;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.requests.IssueRequest;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.interfaces.IssueService;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.model.issue.Issue;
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

public class IssueServiceImpl extends BaseServiceImpl implements IssueService {

    /**
     * Used when there is no cached configuration or it gives no issue refresh interval; the value
     * is read as seconds by Observable.interval.
     */
    private static final int DEFAULT_ISSUE_REFRESH_INTERVAL = 60; // in seconds

    /**
     * One-shot streams; the map is also the lock for every read, insert and removal.
     */
    private final Map<String, Observable<IssueResponse>> issueObservables = new HashMap<>();
    /**
     * Polling streams, kept apart from the one-shot map so both kinds can exist for the same issue
     * without being mixed up.
     */
    private final Map<String, Observable<IssueResponse>> issueSubscriptionObservables =
            new HashMap<>();

    @Override
    public Observable<IssueResponse> getIssueById(final String publicationId, final String issueId) {
        // The lock covers both lookup and insert, so two threads asking for the same key at once
        // get the same observable instead of building two.
        synchronized (issueSubscriptionObservables) {
            final String key = createUniqueKey(publicationId, issueId);

            Observable<IssueResponse> issueObservable = null;
            if (issueSubscriptionObservables.containsKey(key)) {
                issueObservable = issueSubscriptionObservables.get(key);
            } else {
                issueObservable = createMulticastSignalForKey(
                        new IssueOnSubscribe(publicationId, issueId, true),
                        new Action0() {
                            @Override
                            public void call() {
                                synchronized (issueSubscriptionObservables) {
                                    issueSubscriptionObservables.remove(key);
                                }
                            }
                        }
                );
                
                issueSubscriptionObservables.put(key, issueObservable);
           }

            return  issueObservable;
        }
    }

    @Override
    public Observable<IssueResponse> getIssueByIdNoInterval(final String publicationId, final String issueId) {
        synchronized (issueObservables) {
            final String key = createUniqueKey(publicationId, issueId);

            Observable<IssueResponse> issueObservable = null;
            if (issueObservables.containsKey(key)) {
                issueObservable = issueObservables.get(key);
            } else {
                // Passing false makes this stream complete after the first network reply instead
                // of polling.
                issueObservable = createMulticastSignalForKey(
                        new IssueOnSubscribe(publicationId, issueId, false),
                        new Action0() {
                            @Override
                            public void call() {
                                synchronized (issueObservables) {
                                    issueObservables.remove(key);
                                }
                            }
                        }
                );

                issueObservables.put(key, issueObservable);
            }

            return  issueObservable;
        }
    }

    /**
     * For example "pub1" and "42" give "pub1-42".
     */
    private String createUniqueKey(String publicationId, String issueId) {
        return publicationId + "-" + issueId;
    }

    /**
     * Produces one subscriber's stream: stored copy, then the network result, and with interval
     * set, another request on each timer tick.
     */
    private class IssueOnSubscribe implements Observable.OnSubscribe<IssueResponse> {
        private final boolean interval;
        private final String publicationId;
        private final String issueId;
        /**
         * These two fields start out from storage and are replaced by each modified network
         * response. A non-null issue means the subscriber already has data, so later network
         * errors are not passed on.
         */
        private Issue issue = null;
        private Map<String, String> issueMeta = null;

        public IssueOnSubscribe(String publicationId, String issueId, boolean interval) {
            this.interval = interval;
            this.publicationId = publicationId;
            this.issueId = issueId;
        }

        @Override
        public void call(final Subscriber<? super IssueResponse> subscriber) {
            // Runs on the subscribing thread before any network call, so a stored copy is emitted
            // first and is marked by the true flag.
            readFromLocalStorage();
            if (issue != null) {
                String etag = getEtagFromHeader(issueMeta);
                subscriber.onNext(new IssueResponse(issue, etag, true));
            }
            // The first request goes out right away. With interval set, the timer's first tick
            // comes one full period later, so requests go out at 0, 60, 120 seconds with the
            // default.
            requestNetwork(publicationId, issueId, subscriber);

            if (interval) {
                final Subscription sub = Observable.interval(getIssueRefreshInterval(),
                        TimeUnit.SECONDS).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        requestNetwork(publicationId, issueId, subscriber);
                    }
                });

                // Attaching the timer's subscription to the subscriber stops the polling once the
                // subscriber unsubscribes.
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
        }

        private void readFromLocalStorage() {
            StorageObject storageObject = null;
            try {
                storageObject = ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).loadIssue(publicationId, issueId);

                this.issue = mapToIssue(storageObject);
                this.issueMeta = storageObject.getMeta();
            } catch (StorageException e) {
                // A missing file means nothing has been stored yet, so that case is not printed
                // and issue stays null.
                if (!(e.getCause() instanceof FileNotFoundException)) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void requestNetwork(String publicationId, String issueId, final Subscriber<? super IssueResponse> subscriber){
            // The etag comes from the latest copy, whether stored or fetched, so the server can
            // report the issue as unmodified.
            String localEtag = getEtagFromHeader(issueMeta);
            try {
                IssueRequest request = new IssueRequest(createUrl(publicationId, issueId), localEtag, null,
                        new Response.Listener<NetworkObject<Issue>>() {
                    @Override
                    public void onResponse(NetworkObject<Issue> response) {
                        // An unmodified reply changes no state and emits nothing, but a one-shot
                        // stream still completes below.
                        if(response.isModified) {
                            issue = response.object;
                            issueMeta = response.headers;
                            String etag = getEtagFromHeader(issueMeta);
                            subscriber.onNext(new IssueResponse(issue, etag, false));

                            // Replaces the stored copy, so a later subscription starts from this
                            // version and its etag.
                            writeToLocalStorage(publicationId, issueId, response);
                        }

                        if (!interval) {
                            subscriber.onCompleted();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ServiceException serviceException = mapStatusCodeToException(volleyError);

                        // An error ends the stream only when nothing has been emitted. Otherwise
                        // it is dropped and a polling stream keeps going.
                        if (issue == null) {
                            subscriber.onError(serviceException);
                        } else {
                            if (!interval) {
                                subscriber.onCompleted();
                            }
                        }
                    }
                });

                ServiceFactory.getOperationQueue().submitNoCacheRequest(request);
            } catch (MissingConfigException e) {
                // Without configuration no request is made. If a stored issue exists, a one-shot
                // stream just completes here.
                if (issue == null) {
                    subscriber.onError(e);
                } else if (!interval) {
                    subscriber.onCompleted();
                }
            }
        }

        /**
         * Read on each subscription, so a changed cached configuration takes effect for the next
         * subscriber.
         */
        public int getIssueRefreshInterval() {
            if (ServiceFactory.getConfigService().hasCachedConfiguration()) {
                Configuration config = ServiceFactory.getConfigService().getCachedConfiguration();
                Integer refreshInterval = config.getIssueRefreshInterval();
                if (refreshInterval != null) {
                    return refreshInterval.intValue();
                }
            }
            return DEFAULT_ISSUE_REFRESH_INTERVAL;
        }

        private Issue mapToIssue(StorageObject storageObject) throws IOException {
            ObjectMapper mapper = JsonHelper.getObjectMapper();
            return mapper.readValue(storageObject.getData(), Issue.class);
        }

        /**
         * Throws MissingConfigException when there is no cached configuration or no "issue"
         * endpoint. Otherwise it fills the template's placeholders, so a template
         * ".../{{publicationId}}/issues/{{issueId}}" with "p" and "7" gives
         * ".../p/issues/7?formatNames=" followed by the portrait and cover format names.
         */
        public String createUrl(String publicationId, String issueId) throws MissingConfigException {
            if (!ServiceFactory.getConfigService().hasCachedConfiguration() ) {
                throw new MissingConfigException("No configuration found");
            }

            Configuration config = ServiceFactory.getConfigService().getCachedConfiguration();
            if (config.getEndpoints() == null ||
                    !config.getEndpoints().containsKey("issue")) {
                throw new MissingConfigException("Missing configuration param: endpoints:issue");
            }

            String url = config.getEndpoints().get("issue");
            return url.replace("{{publicationId}}", publicationId).replace("{{issueId}}", issueId)
                    + "?formatNames=" + ArticleSummaryFormatType.FORMAT_PORTRAIT.getName() + ","
                    + ArticleSummaryFormatType.ARTICLE_COVER.getName();
        }

        /**
         * Failures are only logged, because the issue has already been emitted from memory.
         */
        private void writeToLocalStorage(String publicationId, String issueId, NetworkObject<Issue> response) {
            ObjectMapper mapper = JsonHelper.getObjectMapper();
            try {
                byte[] data = mapper.writeValueAsBytes(response.object);
                ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).saveIssue(publicationId, issueId, response.headers, data);
            } catch (IOException e) {
                Log.w("IssueServiceImpl", "Failed mapping Issue object to byte array");
            } catch (StorageException e) {
                Log.w("IssueServiceImpl", "Failed writing Issue byte array to disk");
            }
        }
    }
}

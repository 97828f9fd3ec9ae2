/*
 * Loads an article as a shared RxJava stream keyed by publication, issue and article id. The
 * stream first emits any copy stored offline, then asks the network for a newer one, sending the
 * stored ETag. It skips the network only when a summary time is given and it equals the stored
 * format's updated time. getArticleById keeps one stream per id triple in a map guarded by its own
 * lock, so concurrent callers share a single request; the stream's cleanup action removes the
 * entry and cancels the request. ArticleOnSubscribe holds the request and the latest article and
 * headers, which its network callbacks update and save back to storage.
 */
package com.calnoria.services.implementations;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnoria.services.exceptions.MissingConfigException;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.requests.ArticleRequest;
import com.calnoria.services.implementations.responses.ArticleResponse;
import com.calnoria.services.implementations.responses.StatusResponse;
import com.calnoria.services.interfaces.ArticleService;
import com.calnoria.services.model.NetworkObject;
import com.calnoria.services.model.article.Article;
import com.calnoria.services.model.article.ArticleFormat;
import com.calnoria.services.model.article.ArticleFormatType;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.storage.StorageObject;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.JsonHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.codehaus.jackson.map.ObjectMapper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;

public class ArticleServiceImpl extends BaseServiceImpl implements ArticleService {

    /**
     * Maps each key from createUniqueKey to the stream now in flight; entries are added under a
     * lock on this map and removed by the stream's cleanup action, so a call after cleanup builds
     * a fresh stream.
     */
    private final Map<String, Observable<ArticleResponse>> articleObservables = new HashMap<>();

    @Override
    public Observable<ArticleResponse> getRelatedArticleById(String articleId) {
        // Uses "related" as both publication and issue id, so related articles are keyed, stored
        // and requested under those values; with a null summary time a network request always
        // follows any stored copy.
        return getArticleById("related", "related", articleId, null, ArticleFormatType.FORMAT_PORTRAIT);
    }

    @Override
    public Observable<ArticleResponse> getArticleById(String publicationId, String issueId, String articleId, Date lastModified) {
        // Always requests the portrait format.
        return getArticleById(publicationId, issueId, articleId, lastModified, ArticleFormatType.FORMAT_PORTRAIT);
    }

    private Observable<ArticleResponse> getArticleById(final String publicationId, final String issueId, final String articleId,
                                                       final Date summaryLastModified, final ArticleFormatType articleFormatType) {
        // Holding the lock across lookup and put means two threads asking for the same ids at once
        // get the same stream, and only one request is started.
        synchronized (articleObservables) {
            final String key = createUniqueKey(publicationId, issueId, articleId);
            // Because the stream replays its last item, a late subscriber at once gets the most
            // recent response already emitted.
            if (articleObservables.containsKey(key)) {
                return articleObservables.get(key);
            }

            // One OnSubscribe per key; its request field is only set once the network call starts,
            // which is what cancel later acts on.
            final ArticleServiceImpl.ArticleOnSubscribe requestBlock = new ArticleServiceImpl.ArticleOnSubscribe(publicationId, issueId, articleId,
                    summaryLastModified, articleFormatType);
            Observable<ArticleResponse> articleObservable = createMulticastSignalForKey(requestBlock, new Action0() {
                @Override
                public void call() {
                    // Cleanup can run on another thread than the lookup, so it takes the same lock
                    // before removing the entry.
                    synchronized (articleObservables) {
                        articleObservables.remove(key);
                    }
                    // Runs when the shared stream completes, fails or loses its last subscriber,
                    // so one subscriber leaving keeps the request the others wait for.
                    requestBlock.cancel();
                }
            });

            // Stored before returning so the next call with the same ids reuses this stream
            // instead of starting another request.
            articleObservables.put(key, articleObservable);

            return articleObservable;
        }
    }

    private class ArticleOnSubscribe implements Observable.OnSubscribe<ArticleResponse> {

        /**
         * State shared between call and the Volley callbacks: article and articleMeta start null,
         * take the stored copy if one loads, and are replaced by a modified network response.
         */
        private ArticleRequest request;
        private Article article = null;
        private Map<String, String> articleMeta = null;

        private final String publicationId;
        private final String issueId;
        private final String articleId;
        private final Date summaryLastModified;
        private final ArticleFormatType articleFormatType;

        public ArticleOnSubscribe(String publicationId, String issueId, String articleId, Date summaryLastModified, ArticleFormatType articleFormatType) {
            this.publicationId = publicationId;
            this.issueId = issueId;
            this.articleId = articleId;
            this.summaryLastModified = summaryLastModified;
            this.articleFormatType = articleFormatType;
        }

        @Override
        public void call(final Subscriber<? super ArticleResponse> subscriber) {
            readFromLocalStorage();
            if (article != null) {
                String etag = getEtagFromHeader(articleMeta);
                subscriber.onNext(new ArticleResponse(article, etag, true));
            }

            // Example: a summary time of 1000 ms against a stored updated time of 1000 ms
            // completes at once, while 2000 ms against 1000 ms requests the article again; the
            // match is exact to the millisecond.
            if (summaryLastModified != null && article != null) {
                if (summaryLastModified.getTime() != article.getFormats().get(articleFormatType).getUpdated().getTime()) {
                    requestNetwork(publicationId, issueId, articleId, summaryLastModified, articleFormatType, subscriber);
                } else {
                    subscriber.onCompleted();
                }
            } else {
                // With no stored copy, or no summary time, a request is always made.
                requestNetwork(publicationId, issueId, articleId, summaryLastModified, articleFormatType, subscriber);
            }
        }

        /**
         * The stream can end before any request is made (for example when the stored copy is
         * current), so request may still be null here.
         */
        public void cancel() {
            if (request != null) {
                request.cancel();
            }
        }

        /**
         * Fills article and articleMeta from the issue storage; when loading or parsing fails both
         * keep their previous values, so call behaves as if nothing was stored.
         */
        private void readFromLocalStorage() {
            try {
                final StorageObject storageObject = ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).loadArticle(publicationId, issueId, articleId);
                article = mapToArticle(storageObject);
                articleMeta = storageObject.getMeta();
            } catch (StorageException e) {
                // A missing file only means the article has not been stored yet.
                if (e.getCause() instanceof FileNotFoundException) {
                    // No file exists yet. No reason to log this.
                } else {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void requestNetwork(String publicationId, String issueId, String articleId, final Date summaryLastModified,
                                    final ArticleFormatType articleFormatType, final Subscriber<? super ArticleResponse> subscriber) {
            // The stored ETag, or "" when there are no stored headers, goes with the request; the
            // response's isModified flag then tells whether a new article came back.
            String localEtag = getEtagFromHeader(articleMeta);

            try {
                request = new ArticleRequest(createUrl(publicationId, issueId, articleId, summaryLastModified, articleFormatType),
                        localEtag, null, new Response.Listener<NetworkObject<Article>>() {
                    @Override
                    public void onResponse(NetworkObject<Article> response) {
                        // When not modified, the stored copy already emitted stands and the stream
                        // just completes.
                        if (response.isModified) {

                            article = response.object;
                            articleMeta = response.headers;
                            final String etag = getEtagFromHeader(articleMeta);
                            subscriber.onNext(new ArticleResponse(article, etag, false));
                            // The response is emitted before it is saved, so subscribers do not
                            // wait on the disk write; a failed save is only logged.
                            writeToLocalStorage(publicationId, issueId, articleId, response);
                        }
                        subscriber.onCompleted();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final ServiceException exception = mapStatusCodeToException(error);
                        // A network failure only reaches subscribers when there is no stored
                        // article to fall back on; otherwise the stream completes normally.
                        if (article == null) {
                            subscriber.onError(exception);
                        } else {
                            subscriber.onCompleted();
                        }
                    }
                });
                ServiceFactory.getOperationQueue().submitNoCacheRequest(request);
            } catch (MissingConfigException e) {
                // Missing configuration is handled the same way as a network failure: an error
                // only when nothing was stored.
                if (article == null) {
                    subscriber.onError(e);
                } else {
                    subscriber.onCompleted();
                }
            }
        }

        /**
         * Reads the stored bytes as JSON with the shared Jackson mapper; a parse failure surfaces
         * as IOException, which readFromLocalStorage catches.
         */
        private Article mapToArticle(StorageObject storageObject) throws IOException {
            final ObjectMapper mapper = JsonHelper.getObjectMapper();
            return mapper.readValue(storageObject.getData(), Article.class);
        }

        /**
         * Fills the {{publicationId}}, {{issueId}} and {{articleId}} placeholders of the
         * configured "article" endpoint and appends the format name. Example: ids p, i, a turn
         * ".../{{publicationId}}/{{issueId}}/{{articleId}}" into ".../p/i/a?formatNames=" plus the
         * name, and a summary time of 0 ms adds "&lastModified=1970-01-01T00:00:00Z".
         */
        public String createUrl(String publicationId, String issueId, String articleId, Date summaryLastModified, final ArticleFormatType articleFormatType)
                throws MissingConfigException {
            String serviceUrl;

            // Throws instead of building a URL without an endpoint; requestNetwork turns this into
            // an error or a completion depending on whether a stored copy exists.
            if (!ServiceFactory.getConfigService().hasCachedConfiguration()) {
                throw new MissingConfigException("No configuration found");
            }

            Configuration config = ServiceFactory.getConfigService().getCachedConfiguration();

            if (config.getEndpoints() == null || !config.getEndpoints().containsKey("article")) {
                throw new MissingConfigException("Missing configuration param: endpoints:article");
            }

            if (summaryLastModified != null) {
                // The pattern quotes a literal 'Z', so the time is formatted in UTC.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                serviceUrl = config.getEndpoints().get("article").replace("{{publicationId}}", publicationId)
                        .replace("{{issueId}}", issueId).replace("{{articleId}}", articleId)
                        + "?formatNames=" + articleFormatType.getName() + "&lastModified=" + formatter.format(summaryLastModified);
            } else {
                serviceUrl = config.getEndpoints().get("article").replace("{{publicationId}}", publicationId)
                        .replace("{{issueId}}", issueId).replace("{{articleId}}", articleId)
                        + "?formatNames=" + articleFormatType.getName();
            }
            return serviceUrl;
        }

        private void writeToLocalStorage(String publicationId, String issueId, String articleId, NetworkObject<Article> response) {
            ObjectMapper mapper = JsonHelper.getObjectMapper();
            try {
                // Saves the re-serialized article together with the response headers, so a later
                // read finds the new ETag.
                byte[] data = mapper.writeValueAsBytes(response.object);
                ServiceFactory.getOfflineService().getIssueStorage(publicationId, issueId).saveArticle(publicationId, issueId, articleId, response.headers, data);
            } catch (IOException e) {
                Log.w("ArticleServiceImpl", "Failed mapping Article object to byte array");
            } catch (StorageException e) {
                Log.w("ArticleServiceImpl", "Failed writing Article byte array to disk");
            }
        }

    }

    @Override
    public void loadArticleAssets(String publicationId, String issueId, ArticleFormat format) {
        final Set<String> urls = format.getAssetsUrlsUniq();
        // Nothing is returned for the caller to wait on: emitted status lists are ignored and
        // errors are only logged.
        ServiceFactory.getResourceService().getDownloadResourcesIfNotLocal(publicationId, issueId, urls)
                .subscribe(new Subscriber<List<StatusResponse>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MainActivity", "getDownloadResourcesIfNotLocal onError: Thread: " + Thread.currentThread().getName());
                    }

                    @Override
                    public void onNext(List<StatusResponse> statusResponses) {
                    }
                });
    }

    /**
     * Example: ids p, i and a give "p_i_a".
     */
    private String createUniqueKey(String publicationId, String issueId, String articleId) {
        return publicationId + "_" + issueId + "_" + articleId;
    }
}

/*
 * Turns one issue into a progress stream for a full offline download. It takes the last issue
 * response, downloads the cover and each article's 16:9 card image, and fetches every article with
 * retries. It then gathers the distinct portrait asset URLs and downloads each of them. Counters
 * held by the flatMap function drive the emitted percentage and the error limits that fail the
 * stream. Asset downloads wait until every article response has been collected, while image
 * downloads run alongside the articles.
 */
package com.calnoria.services.implementations;

import android.content.res.Resources;

import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.NetworkException;
import com.calnoria.services.implementations.responses.ArticleResponse;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.implementations.responses.StatusResponse;
import com.calnoria.services.model.article.ArticleCardPresentation;
import com.calnoria.services.model.article.ArticleFormatType;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormat;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.ImageDimensions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class OfflineBackgroundTaskFactory {

    /**
     * Limits are percentages of the asset count or the article count. Exceeding one throws, which
     * ends the stream with an error.
     */
    private static final float RESOURCE_ERROR_LIMIT_NETWORK_PERCENT = 5.0f;
    private static final float RESOURCE_ERROR_LIMIT_OTHER_PERCENT = 15.0f;
    private static final float ARTICLE_ERROR_LIMIT_PERCENT = 10.0f;

    public static Observable<Integer> createFullIssueObservable(final String pubId,
                                                                final String issueId) {
        // last() waits for the one-shot stream to complete and takes its final value, so a stored
        // copy is replaced by any newer network result.
        return ServiceFactory.getIssueService().getIssueByIdNoInterval(pubId, issueId).last().
                flatMap(new Func1<IssueResponse, Observable<Integer>>() {

                    // The counters belong to the function instance created on this call, so each
                    // download has its own counts.
                    private int totalNumberOfArticles = 0;
                    private int totalNumberOfImages = 0;
                    private int totalNumberOfAssets = 0;

                    private int numberNetworkFail = 0;
                    private int numberOtherFail = 0;
                    private int numberFailedArticles = 0;
                    private int numberSuccess = 0;

                    @Override
                    public Observable<Integer> call(IssueResponse issueResponse) {
                        List<Observable<ArticleResponse>> articleObservables =
                                new ArrayList<Observable<ArticleResponse>>();
                        List<Observable<StatusResponse>> imageObservables =
                                new ArrayList<Observable<StatusResponse>>();

                        /// Download the cover image
                        Image cover = issueResponse.getIssue().getCover();
                        if(cover != null) {
                            totalNumberOfImages++;
                            int targetWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                            // A 4:3 target, so a screen 1080 pixels wide gives 810.
                            int targetHeight = (int)((float)targetWidth / 4.0f * 3.0f);
                            imageObservables.add(ServiceFactory.getImageService().downloadImageResourceIfNotLocal(pubId,
                                    issueId, cover, new ImageDimensions(targetWidth, targetHeight)));
                        }

                        List<ArticleSummary> articleSummaries =
                                issueResponse.getIssue().getArticles();
                        // Counted up front so the article failure limit has a base when the stream
                        // completes.
                        totalNumberOfArticles = articleSummaries.size();
                        for (ArticleSummary articleSummary : articleSummaries) {
                            ArticleSummaryFormat articleSummaryFormat = articleSummary.getFormats()
                                    .get(ArticleSummaryFormatType.FORMAT_PORTRAIT);
                            // Starts as the sum of declared asset counts; URLs shared by several
                            // articles are subtracted later during collection.
                            totalNumberOfAssets += articleSummaryFormat.getNumberOfAssets();

                            ArticleCardPresentation metaArticleCardPresentation =
                                    articleSummaryFormat.getMetaArticleCardPresentation();
                            if(metaArticleCardPresentation != null && metaArticleCardPresentation.hasImagesPreSized("16_9")) {
                                Image img = metaArticleCardPresentation.getImagesPreSized("16_9");
                                if(img != null) {
                                    totalNumberOfImages++;
                                    int targetWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                                    // A 16:9 target, so 1080 gives 607.5, cast down to 607.
                                    int targetHeight = (int)((float)targetWidth / 16.0f * 9.0f);
                                    imageObservables.add(ServiceFactory.getImageService().downloadImageResourceIfNotLocal(pubId,
                                            issueId, img, new ImageDimensions(targetWidth, targetHeight)));
                                }
                            }

                            articleObservables.add(createArticleObservable(articleSummary, pubId,
                                    issueId));
                        }

                        // collect emits only once every article stream has finished, so asset
                        // downloads begin only after all articles are in. Image downloads run in
                        // parallel with the articles.
                        return
                            Observable.merge(Observable.merge(imageObservables),
                                    Observable.merge(articleObservables)
                                    .collect(new Func0<Set<String>>() {
                                        @Override
                                        public Set<String> call() {
                                            return new HashSet<String>();
                                        }
                                    }, createUniqueResourceUrls())
                                    .flatMap(downloadResources())
                            )
                            .map(new Func1<StatusResponse, Integer>() {
                                @Override
                                public Integer call(StatusResponse statusResponse) {
                                    if (statusResponse.isSuccess()) {
                                        numberSuccess++;
                                    } else {
                                        if (statusResponse.getThrowable() instanceof NetworkException) {
                                            numberNetworkFail++;
                                        } else {
                                            numberOtherFail++;
                                        }

                                        // With 200 assets, up to 10 network failures pass and the
                                        // 11th throws. The combined limit below allows 30. Image
                                        // failures also count, although images are not in the
                                        // asset total.
                                        if (numberNetworkFail > (float) (totalNumberOfAssets) / 100.0f * RESOURCE_ERROR_LIMIT_NETWORK_PERCENT) {
                                            throw new RuntimeException();
                                        }

                                        if (numberNetworkFail + numberOtherFail > (float) (totalNumberOfAssets) / 100.0f * RESOURCE_ERROR_LIMIT_OTHER_PERCENT) {
                                            throw new RuntimeException();
                                        }
                                    }

                                    // The percentage of successes over assets plus images, so 45
                                    // of 90 gives 50.
                                    return (int) ((float) numberSuccess / ((float) (totalNumberOfAssets) + totalNumberOfImages) * 100.0f);
                                }
                            })
                            .distinctUntilChanged()
                            .doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    // Checked once at the end: with 20 articles up to 2 may fail,
                                    // and a third turns completion into an error.
                                    if (numberFailedArticles > (float) totalNumberOfArticles / 100.0f * ARTICLE_ERROR_LIMIT_PERCENT) {
                                        throw new RuntimeException();
                                    }
                                }
                            });
                    }

                    // Adds each successful article's portrait asset URLs to the shared set. A URL
                    // already present is not downloaded again, so the asset total drops by one.
                    // Two articles that each list the same single asset give a total of 1 instead
                    // of 2.
                    private Action2<Set<String>, ArticleResponse> createUniqueResourceUrls() {
                        return new Action2<Set<String>, ArticleResponse>() {
                            @Override
                            public void call(Set<String> uniqueUrls, ArticleResponse articleResponse) {
                                if(articleResponse.isSuccess()) {
                                    List<String> urls = articleResponse.getArticle().getFormats()
                                            .get(ArticleFormatType.FORMAT_PORTRAIT).getAssetsUrls();
                                    for (String url : urls) {
                                        if (!uniqueUrls.contains(url)) {
                                            uniqueUrls.add(url);
                                        } else {
                                            // Shared assets are downloaded only once
                                            totalNumberOfAssets--;
                                        }
                                    }
                                } else {
                                    // Failed articles add no URLs; they are only counted for the
                                    // check at completion.
                                    numberFailedArticles++;
                                }
                            }
                        };
                    }

                    private Func1<Set<String>, Observable<StatusResponse>> downloadResources() {
                        return new Func1<Set<String>, Observable<StatusResponse>>() {
                            @Override
                            public Observable<StatusResponse> call(Set<String> urls) {
                                List<Observable<StatusResponse>> resourceObservables =
                                        new ArrayList<>();
                                for (String url : urls) {
                                    resourceObservables.add(createResourceObservable(url));
                                }
                                return Observable.merge(resourceObservables);
                            }

                            // A failed download becomes a failed StatusResponse instead of an
                            // error, so one failure does not end the merge. The map step counts it
                            // against the limits instead.
                            private Observable<StatusResponse> createResourceObservable(String url) {
                                return ServiceFactory.getResourceService()
                                        .getDownloadResourceIfNotLocal(pubId, issueId,
                                                url).onErrorResumeNext(
                                                new Func1<Throwable, Observable<? extends StatusResponse>>() {
                                                    @Override
                                                    public Observable<StatusResponse> call(
                                                            Throwable throwable) {
                                                        return Observable.just(new StatusResponse(throwable));
                                                    }
                                                });
                            }
                        };
                    }

                    private Observable<ArticleResponse> createArticleObservable(
                            ArticleSummary articleSummary, String pubId, String issueId) {

                        // The retry policy, last() and the error conversion mean each article
                        // emits exactly one response: its final result, or a failed response after
                        // the retries run out.
                        return ServiceFactory.getArticleService()
                                .getArticleById(pubId, issueId,
                                        articleSummary.getArticleId(), null)
                                .retry(new ArticleRetryPolicy())
                                .last()
                                .onErrorResumeNext(
                                        new Func1<Throwable, Observable<? extends ArticleResponse>>() {
                                            @Override
                                            public Observable<? extends ArticleResponse> call(
                                                    Throwable throwable) {
                                                return Observable.just(
                                                        new ArticleResponse(throwable));
                                            }
                                        });
                    }
                });
    }

    /**
     * RxJava passes the attempt number starting at 1, so an article is retried at most twice,
     * three attempts in all, whatever the error.
     */
    private static class ArticleRetryPolicy implements Func2<Integer, Throwable, Boolean> {
        private static final int MAX_RETRY_ARTICLE_ERRORS = 2;

        @Override
        public Boolean call(Integer count, Throwable throwable) {
            return (count <= MAX_RETRY_ARTICLE_ERRORS);
        }
    }
}

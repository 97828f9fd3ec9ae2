/*
 * Keeps a sliding set of article subscriptions around the pager's current page.
 * updateActiveArticleList works out the article IDs within five pages either side of a page index.
 * For each newly entered article that is not yet fully downloaded, it starts a fetch through the
 * article service, and it drops entries that fell out of range. Each entry keeps the last-modified
 * date sent to the service plus a normal and a silent subscription, so later refreshes reuse that
 * date and can cancel earlier requests. The adapter supplies page order and download state; the
 * subscribers object supplies the observers that receive responses.
 */
package com.calnoria.core.pagescroller;

import com.calnoria.core.toc.singleissue.grid.ArticleSubscribers;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.ArticleResponse;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormat;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.issue.Issue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;

public class ActiveArticles {
    private final Issue issue;
    /**
     * Keyed by article ID; only updateActiveArticleList locks on this map.
     */
    private final Map<String, ActiveArticle> activeArticles = new HashMap<>();
    /**
     * Offsets from the current page, nearest first, alternating forward and back up to five.
     * Because a map keeps only the first date seen for an article ID, the nearest page's date
     * wins.
     */
    private static int[] seq = new int[]{0, 1, -1, 2, -2, 3, -3, 4, -4, 5, -5};

    ArticleSubscribers articleSubscribers;
    IvyArticleViewPagerAdapter adapter;

    public ActiveArticles(Issue issue, IvyArticleViewPagerAdapter adapter, ArticleSubscribers articleSubscribers) {
        this.issue = issue;
        this.adapter = adapter;
        this.articleSubscribers = articleSubscribers;
    }

    /**
     * Adds before removing, so an article still in range keeps its existing entry and
     * subscription; only IDs new to the map trigger a request.
     */
    public void updateActiveArticleList(int pageIndex) {
        synchronized (activeArticles) {
            Map<String, Date> newActiveArticles = createActiveArticlesList(pageIndex);
            requestArticleIfNotAlreadyInActiveArticles(newActiveArticles);
            removeNotActiveArticlesFromList(newActiveArticles);
        }
    }

    /**
     * Example: pageIndex 1 with pageCount 3 visits offsets 0, 1, -1, giving indexes 1, 2, 0. The
     * remaining offsets produce indexes below 0 or above 2 and are skipped, so the map holds at
     * most three IDs, fewer if pages share an article.
     */
    private Map<String, Date> createActiveArticlesList(int pageIndex) {
        int pageCount = adapter.pageCount();
        Map<String, Date> newActiveArticles = new HashMap<>();
        for (int j : seq) {
            int i = j + pageIndex;
            if (i >= 0 && i <= pageCount - 1) {
                String articleId = adapter.getIVYArticleViewPage(i).getArticleId();
                Date lastModified = adapter.getIVYArticleViewPage(i).getLastModified();
                if (!newActiveArticles.containsKey(articleId)) {
                    newActiveArticles.put(articleId, lastModified);
                }
            }
        }
        return newActiveArticles;
    }

    private void requestArticleIfNotAlreadyInActiveArticles(Map<String, Date> newActiveArticles) {
        for (Map.Entry<String, Date> articleEntry : newActiveArticles.entrySet()) {
            if (!activeArticles.containsKey(articleEntry.getKey())) {
                Subscription sub = null;
                // Expects each ID to belong to an adapter page, since getArticleById returns null
                // for unknown IDs. Articles already fully downloaded still get an entry, with a
                // null subscription, so they are tracked without a fetch.
                if (!adapter.getArticleById(articleEntry.getKey()).isFullArticleDownload()) {
                    Observable<ArticleResponse> articleObsevable = ServiceFactory.getArticleService().getArticleById(issue.getPublicationId(), issue.getId(), articleEntry.getKey(), articleEntry.getValue());
                    sub = articleObsevable.subscribe(articleSubscribers.getSubscriber(issue.getPublicationId(), issue.getId(), articleEntry.getKey()));
                }
                activeArticles.put(articleEntry.getKey(), new ActiveArticle(articleEntry.getValue(), sub, null));
            }
        }
    }

    /**
     * Keys are gathered first and removed in a second loop, because removing from a HashMap while
     * iterating its keySet throws ConcurrentModificationException.
     */
    private void removeNotActiveArticlesFromList(Map<String, Date> newActiveArticles) {
        List<String> articlesToRemove = new ArrayList<String>();
        for (String articleId : activeArticles.keySet()) {
            if (!newActiveArticles.containsKey(articleId)) {
                articlesToRemove.add(articleId);
            }
        }
        for (String articleId : articlesToRemove) {
            activeArticles.remove(articleId);
        }
    }

    /**
     * Expects articleId to be in the active map. Cancels both of the entry's subscriptions, then
     * refetches with the stored last-modified date and keeps the new subscription as the normal
     * one.
     */
    public void updateActiveArticle(String articleId) {
        ActiveArticle activeArticle = activeArticles.get(articleId);
        unsubscribeActiveArticle(activeArticle);
        Observable<ArticleResponse> articleObsevable = ServiceFactory.getArticleService().getArticleById(issue.getPublicationId(), issue.getId(), articleId, activeArticle.lastModifiedDate);
        Subscription sub = articleObsevable.subscribe(articleSubscribers.getSubscriber(issue.getPublicationId(), issue.getId(), articleId));
        activeArticle.articleSubscription = sub;
    }

    /**
     * Refetches every active article through the silent subscriber. Any running normal request is
     * cancelled first, and only the silent subscription field is replaced.
     */
    public void updateActiveArticlesSilent() {
        for (Map.Entry<String, ActiveArticle> articleEntry : activeArticles.entrySet()) {
            unsubscribeActiveArticle(articleEntry.getValue());
            Observable<ArticleResponse> articleObsevable = ServiceFactory.getArticleService().getArticleById(issue.getPublicationId(), issue.getId(), articleEntry.getKey(), articleEntry.getValue().lastModifiedDate);
            Subscription sub = articleObsevable.subscribe(articleSubscribers.getSilentSubscriber(issue.getPublicationId(), issue.getId(), articleEntry.getKey()));
            articleEntry.getValue().silentArticleSubscription = sub;
        }
    }

    /**
     * Reads from the given issue, not the stored one, copying each active article's
     * portrait-format updated date so the next refresh sends the newer date. Active IDs absent
     * from that issue keep their old date; each matching summary is expected to carry a portrait
     * format.
     */
    public void updateActiveArticleLastModifiedDates(Issue issue) {
        for (ArticleSummary articleSummary : issue.getArticles()) {
            if (activeArticles.containsKey(articleSummary.getArticleId())) {
                ArticleSummaryFormat articleSummaryFormat = articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT);
                activeArticles.get(articleSummary.getArticleId()).lastModifiedDate = articleSummaryFormat.getUpdated();
            }
        }
    }

    public void unsubscribeActiveArticles() {
        for (Map.Entry<String, ActiveArticle> articleEntry : activeArticles.entrySet()) {
            unsubscribeActiveArticle(articleEntry.getValue());
        }
    }

    /**
     * The null checks cover entries created for already downloaded articles and entries that were
     * never silently refreshed.
     */
    private void unsubscribeActiveArticle(ActiveArticle activeArticle) {
        if (activeArticle.articleSubscription != null && !activeArticle.articleSubscription.isUnsubscribed()) {
            activeArticle.articleSubscription.unsubscribe();
        }
        if (activeArticle.silentArticleSubscription != null && !activeArticle.silentArticleSubscription.isUnsubscribed()) {
            activeArticle.silentArticleSubscription.unsubscribe();
        }
    }

    /**
     * Unsubscribes before clearing, since once the map is emptied nothing references those
     * subscriptions.
     */
    public void clear() {
        unsubscribeActiveArticles();
        activeArticles.clear();
    }

    /**
     * One tracked article: the date sent with its fetch and the handles of its normal and silent
     * requests.
     */
    private class ActiveArticle {
        private Date lastModifiedDate;
        private Subscription articleSubscription;
        private Subscription silentArticleSubscription;

        public ActiveArticle(Date lastModifiedDate, Subscription articleSubscription, Subscription silentArticleSubscription) {
            this.lastModifiedDate = lastModifiedDate;
            this.articleSubscription = articleSubscription;
            this.silentArticleSubscription = silentArticleSubscription;
        }
    }

}

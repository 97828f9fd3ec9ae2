package com.calnoria.core.toc.singleissue.grid;

import com.calnoria.services.implementations.responses.ArticleResponse;

import rx.Subscriber;

/**
 * Interface that gives the ability to get article subscribers.
 */
public interface ArticleSubscribers {
    /**
     * Get a silent subscriber.
     * @param issueId The issue id.
     * @param articleId The article id.
     * @param articleTitle The article title.
     * @return A new subscriber.
     */
    Subscriber<ArticleResponse> getSilentSubscriber(String issueId, String articleId, String articleTitle);

    /**
     * Get a normal subscriber.
     * @param issueId The issue id.
     * @param articleId The article id.
     * @param articleTitle The article title.
     * @return A new normal subscriber.
     */
    Subscriber<ArticleResponse> getSubscriber(String issueId, String articleId, String articleTitle);
}

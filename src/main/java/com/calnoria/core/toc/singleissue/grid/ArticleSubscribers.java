package com.calnoria.core.toc.singleissue.grid;

import com.calnoria.services.implementations.responses.ArticleResponse;

import rx.Subscriber;

/**
 * Interface that gives the ability to get article subscribers.
 */
public interface ArticleSubscribers {
    /**
     * Get a silent subscriber.
     * @param publicationId The publication id.
     * @param issueId The issue id.
     * @param articleId The article id.
     * @return A new subscriber.
     */
    Subscriber<ArticleResponse> getSilentSubscriber(String publicationId, String issueId, String articleId);

    /**
     * Get a normal subscriber.
     * @param publicationId The publication id.
     * @param issueId The issue id.
     * @param articleId The article id.
     * @return A new normal subscriber.
     */
    Subscriber<ArticleResponse> getSubscriber(String publicationId, String issueId, String articleId);
}

/*
 * Wraps the outcome of an article load as either a success, carrying the article, its hash and
 * whether it came from local storage, or a failure carrying only the error; isSuccess tells the
 * two apart.
 */
package com.calnoria.services.implementations.responses;

import com.calnoria.services.model.article.Article;

/**
 * Data holder for the CalnoRia ArticleService
 */
public class ArticleResponse {
    private final Article article;
    private final String hash;
    private final boolean fromLocal;
    private final boolean success;
    private final Throwable throwable;

    /**
     * Failure result: the article and hash stay null and both flags false, so callers should check
     * isSuccess before reading the article.
     */
    public ArticleResponse(Throwable throwable) {
        this.article = null;
        this.hash = null;
        this.fromLocal = false;
        this.success = false;
        this.throwable = throwable;
    }

    /**
     * Success result: success is forced true and throwable left null.
     */
    public ArticleResponse(Article article, String hash, boolean fromLocal) {
        this.article = article;
        this.hash = hash;
        this.fromLocal = fromLocal;
        this.success = true;
        this.throwable = null;
    }

    public Article getArticle() {
        return article;
    }

    public boolean isFromLocal() {
        return fromLocal;
    }

    public String getHash() {
        return hash;
    }

    public boolean isSuccess() {
        return success;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}

/*
 * Holds an article's id, its access lists and its summary formats keyed by
 * ArticleSummaryFormatType, the lighter counterpart of Article.
 */
package com.calnoria.services.model.article;

import java.util.List;
import java.util.Map;

public class ArticleSummary {

    private String articleId;
    private Map<String, List<String>> access;
    private Map<ArticleSummaryFormatType, ArticleSummaryFormat> formats;

    /**
     * The no-argument constructor lets Jackson build the object before filling its fields.
     */
    public ArticleSummary() {
    }

    /**
     * Stores the given maps as they are passed in.
     */
    public ArticleSummary(String articleId, Map<String, List<String>> access, Map<ArticleSummaryFormatType, ArticleSummaryFormat> formats) {
        this.articleId = articleId;
        this.access = access;
        this.formats = formats;
    }

    public String getArticleId() {
        return articleId;
    }

    public Map<String, List<String>> getAccess() {
        return access;
    }

    public Map<ArticleSummaryFormatType, ArticleSummaryFormat> getFormats() {
        return formats;
    }
}

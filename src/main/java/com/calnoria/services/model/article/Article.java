/*
 * Holds one article's id, its access lists keyed by string and its full content formats keyed by
 * ArticleFormatType.
 */
package com.calnoria.services.model.article;

import java.util.List;
import java.util.Map;

public class Article {

    private String articleId;
    private Map<String, List<String>> access;
    private Map<ArticleFormatType, ArticleFormat> formats;

    public String getArticleId() {
        return articleId;
    }

    public Map<String, List<String>> getAccess() {
        return access;
    }

    public Map<ArticleFormatType, ArticleFormat> getFormats() {
        return formats;
    }
}

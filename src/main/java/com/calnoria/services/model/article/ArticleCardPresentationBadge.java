/*
 * A badge on an article card, identified only by its type string.
 */
package com.calnoria.services.model.article;

public class ArticleCardPresentationBadge {
    private String type;

    public String getType() {
        return type;
    }
}

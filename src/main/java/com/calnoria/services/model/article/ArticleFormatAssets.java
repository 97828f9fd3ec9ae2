/*
 * Groups the stylesheet paths and images used by an article format or by a single page.
 */
package com.calnoria.services.model.article;

import java.util.List;

public class ArticleFormatAssets {

    private List<String> stylesheets;
    private List<ArticleFormatAssetImage> images;

    public List<String> getStylesheets() {
        return stylesheets;
    }

    public List<ArticleFormatAssetImage> getImages() {
        return images;
    }
}

/*
 * One image asset with its pixel height and width and its URLs keyed by density labels such as
 * "2x".
 */
package com.calnoria.services.model.article;

import java.util.Map;

public class ArticleFormatAssetImage {

    private int height;
    private int width;
    private Map<String, String> urls;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Map<String, String> getUrls() {
        return urls;
    }
}

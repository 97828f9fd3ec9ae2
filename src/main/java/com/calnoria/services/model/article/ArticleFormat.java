/*
 * Holds one rendered format of an article: its text fields, pages, shared assets, service values,
 * share URL and update date. getAssetsUrls builds the download list by walking every page's assets
 * first and then the format-level assets. For each set, stylesheet paths are prefixed with the
 * "assetsBaseUrl" service value, and each image contributes one URL chosen for the screen density.
 * getAssetsUrlsUniq turns that list into a set, which removes repeats but drops the order.
 */
package com.calnoria.services.model.article;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ArticleFormat {

    private String title;
    private String excerpt;
    private String category;
    private List<ArticlePage> pages;
    private ArticleFormatAssets assets;
    private Map<String, String> service;
    private String shareUrl;
    private Date updated;

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getCategory() {
        return category;
    }

    public List<ArticlePage> getPages() {
        return pages;
    }

    public ArticleFormatAssets getAssets() {
        return assets;
    }

    public Map<String, String> getService() {
        return service;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    @JsonIgnore
    public List<String> getAssetsUrls() {
        // Read once and reused as the prefix for every stylesheet in every asset set.
        String baseUrl = getService().get("assetsBaseUrl");
        List<String> urls = new ArrayList<String>();

        for (ArticlePage page : pages) {
            ArticleFormatAssets assets = page.getArticleFormatAssets();
            addAssetToUrls(baseUrl, urls, assets);
        }

        // Added after the pages, so page assets come first in the returned list.
        ArticleFormatAssets assets = getAssets();
        addAssetToUrls(baseUrl, urls, assets);

        return urls;
    }

    @JsonIgnore
    public Set<String> getAssetsUrlsUniq() {
        // A stylesheet shared by several pages appears once here but several times in
        // getAssetsUrls.
        return new HashSet<String>(getAssetsUrls());
    }

    @JsonIgnore
    private void addAssetToUrls(String baseUrl, List<String> urls, ArticleFormatAssets assets) {
        addStylesheetAssets(baseUrl, urls, assets);
        addImageAssets(urls, assets);
    }

    private void addStylesheetAssets(String baseUrl, List<String> urls, ArticleFormatAssets assets) {
        if (assets.getStylesheets() != null) {
            for (String stylesheet : assets.getStylesheets()) {
                String url = baseUrl + stylesheet;
                urls.add(url);
            }
        }
    }

    @JsonIgnore
    private void addImageAssets(List<String> urls, ArticleFormatAssets assets) {
        if (assets.getImages() != null) {
            for (ArticleFormatAssetImage image : assets.getImages()) {
                String url = getImageUrlForDensity(image);
                urls.add(url);
            }
        }
    }

    @JsonIgnore
    private String getImageUrlForDensity(ArticleFormatAssetImage image) {
        String url = null;
        // The cast truncates the density: 2.625 becomes 2 and 0.75 becomes 0.
        int density = (int) Resources.getSystem().getDisplayMetrics().density;

        // Try to find the device density or lower
        for (int i = density; i >= 1; i--) {
            if (image.getUrls().containsKey(i + "x")) {
                url = image.getUrls().get(i + "x");
                break;
            }
        }

        return url;
    }
}

/*
 * Holds the summary data for one format of an article: its title, created and updated dates,
 * excerpt, page and asset counts, publication name, category, card presentation, cover image and
 * share URL.
 */
package com.calnoria.services.model.article;

import com.calnoria.services.model.image.IMBOImage;

import java.util.Date;

public class ArticleSummaryFormat {

    private String title;
    private Date created;
    private Date updated;
    private String excerpt;
    /**
     * The page count is a String, unlike the asset count just below, which is an Integer.
     */
    private String numberOfPages;
    private Integer numberOfAssets;
    private String publicationName;
    private String metaCategory;
    private ArticleCardPresentation metaArticleCardPresentation;
    private IMBOImage coverImage;
    private String shareUrl;

    /**
     * The no-argument constructor is for Jackson, which then fills the fields.
     */
    public ArticleSummaryFormat() {
    }

    /**
     * Sets only the title and the update date. Every other field stays null, including the created
     * date.
     */
    public ArticleSummaryFormat(String title, Date updated) {
        this.title = title;
        this.updated = updated;
    }

    public String getTitle() {
        return title;
    }

    public Date getCreated() {
        return created;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getNumberOfPages() {
        return numberOfPages;
    }

    public Integer getNumberOfAssets() {
        return numberOfAssets;
    }

    public String getPublicationName() {
        return publicationName;
    }


    public String getMetaCategory() {
        return metaCategory;
    }

    public ArticleCardPresentation getMetaArticleCardPresentation() {
        return metaArticleCardPresentation;
    }

    public IMBOImage getCoverImage() {
        return coverImage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

}

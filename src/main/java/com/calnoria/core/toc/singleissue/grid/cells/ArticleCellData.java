/*
 * Holds one article's display data, which is set only in the constructor and read through getters.
 * The layout value picks the rendering path and the image may be null.
 */
package com.calnoria.core.toc.singleissue.grid.cells;

import com.calnoria.services.model.image.Image;

import java.util.List;

public class ArticleCellData {

    private String publicationId;
    private String articleId;
    private String layout;
    private String quoteSource;
    private String headline;
    private String preamble;
    private String runningHead;
    private Image image;
    private List<String> badges;
    private String issueId;

    /**
     * Argument order differs from field order: issueId comes second, before articleId.
     */
    public ArticleCellData(String publicationId, String issueId, String articleId, String layout, String quoteSource, String headline, String preamble, String runningHead, Image imageSpec, List<String> badges) {
        this.publicationId = publicationId;
        this.issueId = issueId;
        this.articleId = articleId;
        this.layout = layout;
        this.quoteSource = quoteSource;
        this.headline = headline;
        this.preamble = preamble;
        this.runningHead = runningHead;
        this.image = imageSpec;
        this.badges = badges;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getLayout() {
        return layout;
    }

    public String getQuoteSource() {
        return quoteSource;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPreamble() {
        return preamble;
    }

    public String getRunningHead() {
        return runningHead;
    }

    public Image getImage() {
        return image;
    }

    /**
     * A null image means the article has no image; the beautifier then gives the text two image
     * widths.
     */
    public boolean hasImageSpec() {
        return image != null;
    }

    public List<String> getBadges() {
        return badges;
    }

    /**
     * A preamble that is only whitespace counts as no preamble.
     */
    public boolean hasPreamble() {
        return preamble != null && !preamble.trim().equals("");
    }

    public String getPublicationId() {
        return publicationId;
    }

    public String getIssueId() {
        return issueId;
    }
}

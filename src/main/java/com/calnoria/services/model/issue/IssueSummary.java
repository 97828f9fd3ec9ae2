/*
 * Issue entry for listings: the Summary implementation backed by an issue's id, title, colours,
 * article count, date and cover.
 */
package com.calnoria.services.model.issue;

import android.content.Context;

import com.calnoria.services.R;
import com.calnoria.services.model.Summary;
import com.calnoria.services.model.image.IMBOImage;
import com.calnoria.services.model.image.Image;

import java.util.Date;

public class IssueSummary extends Summary {
    protected String id;
    protected String title;
    protected String primaryColor;
    protected String secondaryColor;
    protected Integer numArticles;
    protected Date issueDate;
    protected IMBOImage cover;
    protected String publicationId;

    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Type getType() {
        return Type.ISSUE;
    }

    public String getPrimaryColor() {
        // When no colour was set, a fixed #AARRGGBB default is stored, so later calls return the
        // same value without recomputing.
        if (primaryColor == null) {
            primaryColor = "#FF2D86A6";
        }

        return primaryColor;
    }

    public String getSecondaryColor() {
        if (secondaryColor == null) {
            secondaryColor = "#FF175065";
        }
        return secondaryColor;
    }

    public Integer getNumArticles() {
        return numArticles;
    }

    public Date getIssueDate() {
        return issueDate;
    }

    @Override
    public String getPublicationId() {
        return publicationId;
    }

    @Override
    public String getSubTitle(Context ctx) {
        // Subtitle is the article count followed by the localized word from the articles string
        // resource.
        return numArticles + " " + ctx.getString(R.string.articles);
    }

    @Override
    public Image getCover() {
        // The cover is an IMBOImage, so callers get signed, width-scaled URLs through the Image
        // interface.
        return cover;
    }

    @Override
    public String getIssueId() {
        // Issue id and getId return the same field.
        return id;
    }
}

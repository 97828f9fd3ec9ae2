package com.calnoria.services.model;

import android.content.Context;

import com.calnoria.services.model.image.Image;

/**
 * Common view of an item in a listing; getType tells an issue apart from a placeholder.
 */
public abstract class Summary {

    /**
     * Gets the title of summary
     *
     * @return the title
     */
    public abstract String getTitle();

    /**
     * Gets the subtitle of summary
     *
     * @param context the context
     * @return the subtitle
     */
    public abstract String getSubTitle(Context context);

    /**
     * Gets the image of summary
     *
     * @return the cover
     */
    public abstract Image getCover();

    /**
     * Gets the identifier for the publication of the summary
     *
     * @return the publication identifier
     */
    public abstract String getPublicationId();

    public abstract String getIssueId();

    /**
     * Gets the type of summary
     *
     * @return the type
     */
    public abstract Type getType();

    /**
     * ISSUE_PLACEHOLDER marks an entry that stands in for an issue.
     */
    public static enum Type {
        ISSUE, ISSUE_PLACEHOLDER
    }
}

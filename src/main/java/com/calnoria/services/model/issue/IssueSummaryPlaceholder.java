/*
 * Minimal Summary of type ISSUE_PLACEHOLDER that stands in for an issue when only its publication
 * id, issue id and title are at hand.
 */
package com.calnoria.services.model.issue;

import android.content.Context;

import com.calnoria.services.model.Summary;
import com.calnoria.services.model.image.Image;

public class IssueSummaryPlaceholder extends Summary {
    private String pubId;
    private String issueId;
    private String title;

    public IssueSummaryPlaceholder(String pubId, String issueId, String title) {
        this.pubId = pubId;
        this.issueId = issueId;
        this.title = title;
    }
    @Override
    public String getPublicationId() {
        return pubId;
    }

    @Override
    public Type getType() {
        return Type.ISSUE_PLACEHOLDER;
    }

    @Override
    public String getIssueId() {
        return issueId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle(Context ctx) {
        // No subtitle or cover exists yet: the subtitle is empty and the cover is null, so callers
        // must handle a missing cover.
        return "";
    }

    @Override
    public Image getCover() {
        return null;
    }
}

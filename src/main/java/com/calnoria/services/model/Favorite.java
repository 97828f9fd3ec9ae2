/*
 * Holds a saved favorite issue: its date, publication id, issue id and title are fixed by the
 * constructor, while the issue summary starts null and is attached later through setSummary.
 * hasSummary reports whether that attachment has happened, so callers can check it before using
 * getSummary.
 */
package com.calnoria.services.model;

import com.calnoria.services.model.issue.IssueSummary;

import java.util.Date;

public class Favorite {


    private IssueSummary summary;
    private Date date;
    private String pubId;
    private String issueId;
    private String title;

    public Favorite(Date date, String pubId, String issueId, String title) {
        this.date = date;
        this.pubId = pubId;
        this.issueId = issueId;
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public String getPubId() {
        return pubId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasSummary() {
        return summary != null;
    }

    public IssueSummary getSummary() {
        return summary;
    }

    public void setSummary(IssueSummary summary) {
        this.summary = summary;
    }
}

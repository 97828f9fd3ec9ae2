/*
 * Full issue: the summary fields plus its article summaries, sections and a deprecated live start
 * date, returned exactly as stored.
 */
package com.calnoria.services.model.issue;

import com.calnoria.services.model.article.ArticleSummary;

import java.util.Date;
import java.util.List;

/**
 * Container class to hold issue details
 */
public class Issue extends IssueSummary {
    public static final String UNKNOWN = "unknown_issue";

    private List<ArticleSummary> articles;
    private List<IssueSection> sections;

    private Date liveStartDate;


    public List<ArticleSummary> getArticles() {
        return articles;
    }

    public List<IssueSection> getSections() {
        return sections;
    }

    @Deprecated
    public Date getLiveStartDate() {
        return liveStartDate;
    }
}

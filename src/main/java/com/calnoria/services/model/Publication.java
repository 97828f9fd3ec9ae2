/*
 * Describes a publication by id and title, with its issue summaries, navigation and cache purge
 * strategy.
 */
package com.calnoria.services.model;

import com.calnoria.services.model.issue.IssueSummary;

import java.util.List;

public class Publication {
    public final static String UNKNOWN = "unknown_publication";

    private String id;
    private String title;
    private CachePurgeStrategy cachePurgeStrategy;
    private List<IssueSummary> issues;
    private Navigation navigation;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<IssueSummary> getIssues() {
        return issues;
    }

    /**
     * Returns the cache purge strategy, creating a default one when none is set.
     * @return CachePurgeStrategy
     */
    public CachePurgeStrategy getCachePurgeStrategy() {
        // Creates the default strategy lazily when none is set, so callers never get null. Its
        // type is null, so isPurgeByArticle is true and the threshold is 10080 minutes.
        if (cachePurgeStrategy == null) {
            cachePurgeStrategy = new CachePurgeStrategy();
        }
        return cachePurgeStrategy;
    }
}

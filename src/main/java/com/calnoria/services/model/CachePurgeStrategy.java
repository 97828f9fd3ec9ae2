package com.calnoria.services.model;

/**
 * Provides necessary data to decide if a remote issue update should
 * trigger the local cache invalidation.
 */
public class CachePurgeStrategy {
    /**
     * Any value other than "byIssue", including null, counts as purge by article.
     */
    private String type;
    /**
     * 10080 minutes is seven days (7 * 24 * 60).
     */
    private int startThresholdMinutes = 10080;

    public int getStartThresholdMinutes() {
        return startThresholdMinutes;
    }

    public boolean isPurgeByIssue() {
        return "byIssue".equals(type);
    }

    public boolean isPurgeByArticle() {
        return !"byIssue".equals(type);
    }
}

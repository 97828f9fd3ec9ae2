/*
 * Holds article navigation settings: a multi-issue flag that is false when unset, and a horizontal
 * mode that is null when unset.
 */
package com.calnoria.services.model.config;

public class PublicationConfigArticleNavigation {
    private boolean multiIssue;
    private ArticleNavigationHorizontal horizontal;

    public ArticleNavigationHorizontal getHorizontal() {
        return horizontal;
    }

    public boolean isMultiIssue() {
        return multiIssue;
    }
}

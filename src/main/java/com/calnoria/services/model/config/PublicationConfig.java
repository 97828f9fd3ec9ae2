/*
 * Groups a publication's table-of-contents settings and its article navigation settings; either is
 * null when unset.
 */
package com.calnoria.services.model.config;

public class PublicationConfig {
    private PublicationConfigTOC toc;
    private PublicationConfigArticleNavigation articleNavigation;

    public PublicationConfigTOC getToc() {
        return toc;
    }

    public PublicationConfigArticleNavigation getArticleNavigation() {
        return articleNavigation;
    }
}

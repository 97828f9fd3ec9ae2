/*
 * Gathers the configuration sections behind getters; only metaSaveDate and plugins can be set
 * afterwards. Two accessors fill in defaults for absent data: getZipResources creates and keeps an
 * empty ZipResources on first use, and getPlugin hands back an empty map for an unknown plugin
 * name.
 */
package com.calnoria.services.model.config;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Configuration {
    private Menu menu;
    private Map<String, String> endpoints;
    private PublicationConfigs publications;
    private Date updated;
    private ZipResources zipResources;
    private Date metaSaveDate;
    private ApplicationUpdates applicationUpdates;
    /**
     * Plugin settings keyed by plugin name, each an open-ended map whose value types vary.
     */
    private Map<String, Map<String, ?>> plugins;
    private Integer publicationRefreshInterval;
    private Integer issueRefreshInterval;

    public Menu getMenu() {
        return menu;
    }

    public PublicationConfigs getPublications() {
        return publications;
    }

    public Date getUpdated() {
        return updated;
    }

    public Map<String, String> getEndpoints() {
        return endpoints;
    }

    public ZipResources getZipResources() {
        // Created once and stored, so later calls return the same instance and changes made to it
        // stay on this object.
        if (zipResources == null) {
            zipResources = new ZipResources();
        }

        return zipResources;
    }

    public Date getMetaSaveDate() {
        return metaSaveDate;
    }

    public void setMetaSaveDate(Date metaSaveDate) {
        this.metaSaveDate = metaSaveDate;
    }

    public ApplicationUpdates getApplicationUpdates() {
        return applicationUpdates;
    }

    public Map<String, Map<String, ?>> getPlugins() {
        return plugins;
    }

    public void setPlugins(Map<String, Map<String, ?>> plugins) {
        this.plugins = plugins;
    }

    /**
     * With no plugins map, or no entry for the name, a new empty HashMap is returned on each call,
     * so writes to it are not kept. For example, getPlugin("x") with no "x" entry gives an empty
     * map, not null. A name present with a null value still returns null.
     */
    public Map<String, ?> getPlugin(String name) {
        if (plugins != null && plugins.containsKey(name)) {
            return plugins.get(name);
        } else {
            return new HashMap<>();
        }
    }

    public Integer getPublicationRefreshInterval() {
        return publicationRefreshInterval;
    }

    public Integer getIssueRefreshInterval() {
        return issueRefreshInterval;
    }
}

/*
 * Holds one default publication config plus custom configs keyed by string.
 */
package com.calnoria.services.model.config;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class PublicationConfigs {
    /**
     * "default" is a Java keyword, so the field is named defaults and mapped to that JSON key
     * here.
     */
    @JsonProperty("default")
    private PublicationConfig defaults;
    private Map<String, PublicationConfig> custom;

    public Map<String, PublicationConfig> getCustom() {
        return custom;
    }

    public PublicationConfig getDefaults() {
        return defaults;
    }
}

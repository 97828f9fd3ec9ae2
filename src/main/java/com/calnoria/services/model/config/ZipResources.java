/*
 * Splits named resources into required and optional string maps. Both getters return an empty
 * immutable map in place of null, so has() can look a key up in both maps without null checks.
 */
package com.calnoria.services.model.config;

import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ZipResources {
    private Map<String, String> required;
    private Map<String, String> optional;

    public Map<String, String> getRequired() {
        return required == null ? Collections.<String, String> emptyMap() : required;
    }

    public Map<String, String> getOptional() {
        return optional == null ? Collections.<String, String> emptyMap() : optional;
    }

    @JsonIgnore
    public boolean has(String key) {
        return getRequired().containsKey(key) || getOptional().containsKey(key);
    }
}

package com.calnoria.services.model.config;

import java.io.Serializable;
import java.util.Map;

/**
 * What a menu entry or button does: a named action with string parameters, read from JSON as
 * {"name": "home", "params": {"name": "main"}}.
 */
public class Action implements Serializable {
    private String name;
    private Map<String, String> params;

    public Action() {
    }

    public Action(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}

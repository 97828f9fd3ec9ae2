/*
 * Describes one home screen view by a type string, layouts keyed by string, and free-form string
 * parameters. None of the three has a default, so each is null when unset.
 */
package com.calnoria.services.model.config;

import java.util.Map;

public class HomeScreenView {
    private String viewType;
    private Map<String, HomeScreenViewLayout> viewLayout;
    private Map<String, String> viewParams;

    public String getViewType() {
        return viewType;
    }

    public Map<String, HomeScreenViewLayout> getViewLayout() {
        return viewLayout;
    }

    public Map<String, String> getViewParams() {
        return viewParams;
    }
}

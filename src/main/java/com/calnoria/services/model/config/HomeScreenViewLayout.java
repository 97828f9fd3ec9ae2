/*
 * Carries a single width for a view layout, null when unset.
 */
package com.calnoria.services.model.config;

public class HomeScreenViewLayout {
    private Float width;

    public Float getWidth() {
        return width;
    }
}

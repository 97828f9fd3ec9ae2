/*
 * Pairs the latest and the minimum UpdateSpec; both have getters and no setters.
 */
package com.calnoria.services.model.config;

public class ApplicationUpdates {

    private UpdateSpec latest;
    private UpdateSpec minimum;

    public UpdateSpec getLatest() {
        return latest;
    }

    public UpdateSpec getMinimum() {
        return minimum;
    }
}

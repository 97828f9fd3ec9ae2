/*
 * Describes one application version with a display title and message, a version string and an int
 * versionCode, which is 0 when unset.
 */
package com.calnoria.services.model.config;

public class UpdateSpec {

    private String title;
    private String message;
    private String versionString;
    private int versionCode;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getVersionString() {
        return versionString;
    }

    public int getVersionCode() {
        return versionCode;
    }
}

/*
 * Device layout formats for issue data, each with a numeric id and the name used in JSON.
 */
package com.calnoria.services.model.issue;

import android.util.Log;

import org.codehaus.jackson.annotate.JsonCreator;

public enum IssueSummaryFormatType {
    FORMAT_PORTRAIT(0, "iphone"),
    FORMAT_LANDSCAPE(1, "ipad_landscape");

    private Integer id;
    private String name;

    IssueSummaryFormatType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @JsonCreator
    public static IssueSummaryFormatType create(String name) {
        for (IssueSummaryFormatType type : values()) {
            if (name.equals(type.getName())) {
                return type;
            }
        }
        Log.w("IssueSummaryFormatType", "Invalid type code: " + name);
        return null;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

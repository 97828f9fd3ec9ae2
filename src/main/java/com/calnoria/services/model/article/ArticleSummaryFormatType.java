/*
 * Maps the summary format names used in JSON to constants with numeric ids. ARTICLE_COVER reads
 * the "ipad_landscape" key.
 */
package com.calnoria.services.model.article;

import android.util.Log;

import org.codehaus.jackson.annotate.JsonCreator;

public enum ArticleSummaryFormatType {
    FORMAT_PORTRAIT(0, "iphone"),
    ARTICLE_COVER(1, "ipad_landscape");

    private String name;
    private Integer id;

    private ArticleSummaryFormatType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @JsonCreator
    public static ArticleSummaryFormatType create(String value) {
        for (ArticleSummaryFormatType v : values()) {
            if (value.equals(v.getName())) {
                return v;
            }
        }

        Log.w("ArticleSummaryFormatType", "Invalid type code: " + value);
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

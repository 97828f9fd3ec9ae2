/*
 * Maps the format names used in article JSON to enum constants, each of which also carries a
 * numeric id.
 */
package com.calnoria.services.model.article;

import android.util.Log;

import org.codehaus.jackson.annotate.JsonCreator;

public enum ArticleFormatType {
    FORMAT_PORTRAIT(0, "iphone"),
    FORMAT_LANDSCAPE(1, "ipad_landscape");

    private String name;
    private Integer id;

    private ArticleFormatType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @JsonCreator
    public static ArticleFormatType create(String value) {
        for (ArticleFormatType v : values()) {
            if (value.equals(v.getName())) {
                return v;
            }
        }

        Log.w("ArticleFormatType", "Invalid type code: " + value);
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

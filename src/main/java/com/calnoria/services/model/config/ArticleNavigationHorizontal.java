/*
 * Lists the horizontal article navigation modes, each with a numeric id and a string name. Jackson
 * reads a mode through create and writes it through getName, so the name, not the id or constant,
 * is its JSON form.
 */
package com.calnoria.services.model.config;

import android.util.Log;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum ArticleNavigationHorizontal {

    DISABLED(0, "disabled"),
    FLAT(1, "flat"),
    FOLD_ALL_PAGES(2, "foldAllPages");

    private Integer id;
    private String name;

    ArticleNavigationHorizontal(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @JsonCreator
    public static ArticleNavigationHorizontal create(String type) {
        for (ArticleNavigationHorizontal typeArg : values()) {
            if (type.equals(typeArg.getName())) {
                return typeArg;
            }
        }

        Log.w(ArticleNavigationHorizontal.class.getSimpleName(), "Invalid type code: " + type);
        return null;
    }

    public Integer getId() {
        return id;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

}

/*
 * Lists the table-of-contents presentations, each with a numeric id and a string name. Jackson
 * reads a value through create and writes it through getName, so the JSON form is the name.
 */
package com.calnoria.services.model.config;

import android.util.Log;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

public enum TOCType {

    SINGLE_ISSUE_VERTICAL_CARD_PRESENTATION(0, "singleIssueVerticalArticleCardPresentation"),
    MILTI_ISSUE_VERTICAL_CARD_PRESENTATION(1, "multiIssueVerticalArticleCardPresentation"),
    SINGLE_ISSUE_HORIZONTAL_SCREENSHOT(2, "singleIssueHorizontalScreenshot");

    /**
     * The id plays no part in JSON mapping; only getId exposes it.
     */
    private Integer id;
    private String name;

    TOCType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @JsonCreator
    public static TOCType create(String name) {
        for (TOCType item : values()) {
            if (name.equals(item.getName())) {
                return item;
            }
        }

        Log.w(TOCType.class.getSimpleName(), "Invalid type code: " + name);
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

/*
 * Reference to one entry of a section: its id and its item type.
 */
package com.calnoria.services.model.issue;

public class IssueSectionItem {
    private String id;
    private IssueSectionItemType type;

    public String getId() {
        return id;
    }

    public IssueSectionItemType getType() {
        return type;
    }
}

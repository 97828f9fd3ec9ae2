/*
 * One titled section of an issue with its own colours and an ordered list of typed items.
 */
package com.calnoria.services.model.issue;

import java.util.ArrayList;
import java.util.List;

public class IssueSection {
    private String id;
    private String title;
    private List<IssueSectionItem> items;
    private String primaryColor;
    private String secondaryColor;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<IssueSectionItem> getItems() {
        // A missing list yields a fresh empty list, so items added to the returned list are not
        // kept.
        return items !=null ? items : new ArrayList<IssueSectionItem>();
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }
}

/*
 * A serializable menu group with a title, a type string, its items and an action of its own.
 */
package com.calnoria.services.model.config;

import java.io.Serializable;
import java.util.List;

public class MenuGroup implements Serializable {

    private String title;
    private String groupType;
    private List<MenuItem> items;
    private Action action;

    /**
     * Known groupType values; groupType is a plain string, so nothing here rejects other values.
     */
    public static final String GROUP_TYPE_EDITORIAL = "editorial";
    public static final String GROUP_TYPE_REGULAR = "regular";

    public String getTitle() {
        return title;
    }

    public String getGroupType() {
        return groupType;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public Action getAction() {
        return action;
    }
}

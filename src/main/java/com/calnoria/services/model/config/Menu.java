/*
 * A serializable menu made of groups, plus the id of the item chosen by default.
 */
package com.calnoria.services.model.config;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {

    private List<MenuGroup> groups;
    private int defaultChosenMenuItem;

    public List<MenuGroup> getGroups() {
        return groups;
    }

    public int getDefaultChosenMenuItem() {
        return defaultChosenMenuItem;
    }

    /**
     * Checks only each group's direct items, not nested child items, and returns the action of the
     * first item whose id matches. With no match the result is null. For example, an unset default
     * of 0 gives null unless some item has id 0.
     */
    public Action getDefaultChosenItemAction() {
        for (MenuGroup group : groups) {
            for (MenuItem item : group.getItems()) {
                if (item.getId() == defaultChosenMenuItem) {
                    return item.getAction();
                }
            }
        }

        return null;
    }
}

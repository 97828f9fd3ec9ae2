/*
 * Read-only value for one menu entry: an id, the title shown in a row, and a category index;
 * DropdownMenu displays the title and passes the whole item to its click listener.
 */
package com.calnoria.core.dropdownmenu;

public class DropDownMenuItem {

    private String id;
    private String title;
    private int categoryIndex;

    public DropDownMenuItem(String id, String title, int categoryIndex) {
        this.id = id;
        this.title = title;
        this.categoryIndex = categoryIndex;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }
}

/*
 * A serializable menu entry with an int id, title, action and a list of child MenuItems, so
 * entries can nest. Menu finds its default item by matching this id.
 */
package com.calnoria.services.model.config;

import java.io.Serializable;
import java.util.List;

public class MenuItem implements Serializable {

    private int id;
    private String title;
    private List<MenuItem> items;
    private Action action;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public Action getAction() {
        return action;
    }
}

/*
 * Holds the ordered list of views on one home screen.
 */
package com.calnoria.services.model.config;

import java.util.List;

public class HomeScreen {

    private List<HomeScreenView> views;

    public List<HomeScreenView> getViews() {
        return views;
    }

}

/*
 * Lets the home screen read and override a view's pixel height.
 */
package com.calnoria.core.home;

public interface HomeScreenViewInterface {
    int getCalculatedHeight();
    void setHeight(int height);
}

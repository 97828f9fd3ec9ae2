/*
 * Activity for tests that passes its application to ServiceFactory before building its layout,
 * then shows an empty vertical LinearLayout filling the screen that tests reach through
 * getContentView.
 */
package com.calnoria.core.common.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.calnoria.services.factories.ServiceFactory;

/**
 * This Activity is for use with testing within this library
 */
public class TestActivity extends Activity {
    private LinearLayout contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hands the application to the service factory
        ServiceFactory.updateApplication(getApplication());

        contentView = new LinearLayout(this);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentView.setOrientation(LinearLayout.VERTICAL);
        setContentView(contentView);
    }

    /**
     * Returns null until onCreate has run, since the layout is only created there.
     */
    public LinearLayout getContentView() {
        return contentView;
    }
}

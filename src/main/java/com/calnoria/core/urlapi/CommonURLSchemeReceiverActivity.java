package com.calnoria.core.urlapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnoria.core.CoreApplication;
import com.calnoria.core.SplashActivity;

/**
 * Receives URL scheme intents sent by the Android OS.
 */
public class CommonURLSchemeReceiverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app is not running, the link goes through the splash screen, carrying the URI
        // so it can be handled after startup, in a new task and without animation.
        if (!CoreApplication.isAppRunning()){
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setData(getIntent().getData()); //Will be null if no data
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            //Remove animation of opening up this activity
            overridePendingTransition(0, 0);
        } else {
            //App is already running
            //Will automatically launch the mainactivity if not found.
            UrlSchemeManager.handleExternalUrlScheme(this, getIntent().getData(), true);
        }
        // Finishes in both branches, so this activity never stays on the back stack.
        finish();
    }

}

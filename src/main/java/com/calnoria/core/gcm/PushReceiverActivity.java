package com.calnoria.core.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calnoria.core.CoreApplication;
import com.calnoria.core.SplashActivity;
import com.calnoria.core.urlapi.UrlSchemeManager;

public class PushReceiverActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A cold start goes through SplashActivity with the URL attached, so initialization
        // happens before the URL is acted on.
        if(!CoreApplication.isAppRunning()) {
            // app not running: start from the splash screen
            Intent intent = new Intent(PushReceiverActivity.this, SplashActivity.class);
            // add the url
            intent.setData(getIntent().getData());
            startActivity(intent);
            // no animation
            overridePendingTransition(0,0);
        } else {
            // app running: hand the url to the url scheme manager
            UrlSchemeManager.handleExternalUrlScheme(
                    PushReceiverActivity.this,
                    getIntent().getData(),true);
        }
        // This activity only dispatches; finishing keeps it off the back stack.
        finish();
    }
}

package com.calnoria.core.urlapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calnoria.core.ActionManager;
import com.calnoria.core.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Use this class as the core Url scheme handler.
 * Routes are mapped to activities that are started with the route parameters as a bundle.
 */
public class UrlSchemeManager {

    static {
        // Routes are registered once, the first time this class is used.
        registerHandlers();
    }

    private static void registerHandlers() {

        //Declare your URL Handlers here.
        //You can use :something as variables, and access them from the params map in the RouterCallback

        /**
         * Open up an article.
         */
        UrlRouter.getInstance().map("open/article/:articleId", (activity, withParams, additionalParams) -> {
            // True only when the key exists and its value parses as "true" (case-insensitive);
            // anything else is false.
            final Boolean clearTask = (additionalParams.containsKey("clearTask") && Boolean.parseBoolean(additionalParams.get("clearTask")));

            ActionManager.startActivityIntent(activity, "SingleIssueArticleActivity", UrlSchemeManager.mapToBundle(withParams), clearTask);
        });

        /**
         * Open up an issue from an publication
         */
        UrlRouter.getInstance().map("open/publication/:pubId/issue/:issueId", (activity, withParams, additionalParams) -> {
            final Boolean clearTask = (additionalParams.containsKey("clearTask") && Boolean.parseBoolean(additionalParams.get("clearTask")));

            ActionManager.startActivityIntent(activity, "article_group_view", UrlSchemeManager.mapToBundle(withParams), clearTask);
        });

        /**
         * Open up an issue from an publication with article id
         */
        UrlRouter.getInstance().map("open/publication/:pubId/issue/:issueId/article/:articleId", (activity, withParams, additionalParams) -> {
            // Opens the same screen as the issue route; the article id reaches it only through the
            // bundle.
            final Boolean clearTask = (additionalParams.containsKey("clearTask") && Boolean.parseBoolean(additionalParams.get("clearTask")));

            ActionManager.startActivityIntent(activity, "article_group_view", UrlSchemeManager.mapToBundle(withParams), clearTask);
        });

        /**
         * Open up a url in the internal browser.
         */
        UrlRouter.getInstance().map("open/game/url", (activity, withParams, additionalParams) -> {
            openInInternalBrowser(activity, withParams, additionalParams);
        });

        /**
         * Open up a url in the internal browser.
         */
        UrlRouter.getInstance().map("open/site/url", (activity, withParams, additionalParams) -> {
            openInInternalBrowser(activity, withParams, additionalParams);
        });
    }

    /**
     * Does nothing when the route has no "url" parameter. Opens with an empty header map and both
     * flags false.
     */
    private static void openInInternalBrowser(Activity activity, Map<String, String> withParams, Map<String, String> additionalParams) {
        if (withParams.containsKey("url")){
            final String url = withParams.get("url");
            Boolean clearTask = (additionalParams.containsKey("clearTask") && Boolean.parseBoolean(additionalParams.get("clearTask")));
            ActionManager.startInternalBrowser(url, activity, new HashMap<String, String>(), false, false, clearTask);
        }
    }

    /**
     * Handles a deep link from e.g a browser
     */
    public static void handleExternalUrlScheme(Activity activity, Uri uri, boolean clearTask) {
        Log.d("ActionManager", "handleExternalUrlScheme:" + uri);
        final Map<String, String> additionalParams = new HashMap<>();
        // The flag travels as a string, and each route handler parses it back.
        additionalParams.put("clearTask", Boolean.toString(clearTask));
        try {
            // An unknown route falls back to a plain MainActivity launch, ignoring clearTask.
            UrlRouter.getInstance().open(activity, uri, additionalParams);
        } catch (UrlRouter.RouteNotFoundException e){
            Log.w("UrlSchemeManager", "URL not supported: " + uri.toString());
            //URL Scheme not supported, just launch the mainactivity
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }

    /**
     * Every route parameter becomes a String extra under the same key.
     */
    private static Bundle mapToBundle(Map<String, String> withParams) {
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : withParams.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        return bundle;
    }

}

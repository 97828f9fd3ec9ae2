/*
 * Keeps one shared router whose patterns are tried in the order they were first mapped, so an
 * earlier, broader pattern wins over a later one. open turns the URI into a list of the host
 * followed by the path segments. match compares that list with each pattern split on "/", and the
 * first match gets its variables plus the query parameters before its callback runs. When nothing
 * matches, open throws RouteNotFoundException.
 */
package com.calnoria.core.urlapi;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches an app-scheme URL's host and path against mapped patterns ("open/article/:articleId")
 * and calls the first route that fits with the pattern's variables and the URL's query
 * parameters.
 */
public class UrlRouter {

    private static final UrlRouter instance = new UrlRouter();

    /**
     * LinkedHashMap keeps insertion order, which is the order routes are tried; mapping a pattern
     * again replaces its callback but keeps its first position.
     */
    private final Map<String, RouterCallback> routes = new LinkedHashMap<String, RouterCallback>();

    public interface RouterCallback {
        void run(Activity activity, Map<String, String> withParams, Map<String, String> additionalParams);
    }

    public static class RouteNotFoundException extends Exception {
        public RouteNotFoundException(String message) {
            super(message);
        }
    }

    public static UrlRouter getInstance() {
        return instance;
    }

    public void map(String pattern, RouterCallback callback) {
        routes.put(pattern, callback);
    }

    public void open(Activity activity, Uri uri, Map<String, String> additionalParams) throws RouteNotFoundException {
        List<String> segments = new ArrayList<String>();
        // A null URI or one without a host leaves the list empty.
        if (uri != null && uri.getHost() != null) {
            segments.add(uri.getHost());
            segments.addAll(uri.getPathSegments());
        }
        for (Map.Entry<String, RouterCallback> route : routes.entrySet()) {
            Map<String, String> withParams = match(route.getKey().split("/"), segments);
            if (withParams != null) {
                // Query parameters go in after the pattern variables, so a query key named like a
                // variable overwrites it: ?articleId=7 replaces the 42 captured by :articleId.
                for (String name : uri.getQueryParameterNames()) {
                    withParams.put(name, uri.getQueryParameter(name));
                }
                route.getValue().run(activity, withParams, additionalParams);
                return;
            }
        }
        throw new RouteNotFoundException("No route for " + uri);
    }

    /**
     * Returns null on any mismatch, and counts must be equal, so extra or missing segments never
     * match. A part starting with ":" captures the segment under its name without the colon; any
     * other part must equal the segment exactly, case included.
     */
    private static Map<String, String> match(String[] pattern, List<String> segments) {
        if (pattern.length != segments.size()) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith(":")) {
                params.put(pattern[i].substring(1), segments.get(i));
            } else if (!pattern[i].equals(segments.get(i))) {
                return null;
            }
        }
        return params;
    }
}

/*
 * Stand-in for the analytics service behind the statistics providers (the app's own provider,
 * e.g. the Tag Manager one, is not in the tree and its service cannot be had). It logs each event
 * it receives and keeps it, as "event: arguments", in a list that tests read with getEvents(); a
 * user is kept as "user(device id, signed-in providers, products by provider)". Tests reach the
 * providers the app created through getInstances().
 */
package com.calnoria.stubs.analytics;

import android.util.Log;

import com.calnoria.sdk.statistics.StaticticsBaseProvider;
import com.calnoria.sdk.statistics.model.StatPageInfo;
import com.calnoria.sdk.statistics.model.StatShareInfo;
import com.calnoria.sdk.statistics.model.StatUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalyticsProvider extends StaticticsBaseProvider {

    private static final String TAG = "AnalyticsProvider";

    private static final List<AnalyticsProvider> instances = new ArrayList<AnalyticsProvider>();

    private final List<String> events = new ArrayList<String>();

    public AnalyticsProvider() {
        synchronized (instances) {
            instances.add(this);
        }
    }

    public static List<AnalyticsProvider> getInstances() {
        synchronized (instances) {
            return new ArrayList<AnalyticsProvider>(instances);
        }
    }

    private synchronized void track(String event, Object... arguments) {
        StringBuilder entry = new StringBuilder(event);
        for (int i = 0; i < arguments.length; i++) {
            Object argument = arguments[i];
            if (argument instanceof StatUser) {
                StatUser user = (StatUser) argument;
                argument = "user(" + user.getUniqueIdentifier() + ", " + user.getProviders() + ", "
                        + user.getProductsByProvider() + ")";
            }
            entry.append(i == 0 ? ": " : ", ").append(argument);
        }
        Log.d(TAG, entry.toString());
        events.add(entry.toString());
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    @Override
    public void appDidLaunch() {
        track("appDidLaunch");
    }

    @Override
    public void appDidBecomeActive() {
        track("appDidBecomeActive");
    }

    @Override
    public void appDidBecomeInactive() {
        track("appDidBecomeInactive");
    }

    @Override
    public void didOpenArticle(StatPageInfo pageInfo, StatUser user) {
        track("didOpenArticle", pageInfo, user);
    }

    @Override
    public void didCloseArticle(StatUser user) {
        track("didCloseArticle", user);
    }

    @Override
    public void didOpenTableOfContentsForIssue(String publicationId, String issueId, String issueTitle, Date issueDate, StatUser user) {
        track("didOpenTableOfContentsForIssue", publicationId, issueId, issueTitle, issueDate, user);
    }

    @Override
    public void didCloseTableOfContentsForIssue(StatUser user) {
        track("didCloseTableOfContentsForIssue", user);
    }

    @Override
    public void didEnterHomeScreen(String name, StatUser user) {
        track("didEnterHomeScreen", name, user);
    }

    @Override
    public void didExitHomeScreen(String name, StatUser user) {
        track("didExitHomeScreen", name, user);
    }

    @Override
    public void didShareArticle(StatShareInfo pageInfo, StatUser user) {
        track("didShareArticle", pageInfo, user);
    }
}

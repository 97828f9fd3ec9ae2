package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;

import com.calnoria.AppTest;
import com.calnoria.core.home.HomeFragment;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.sdk.security.model.ErrorType;
import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.stubs.analytics.AnalyticsProvider;
import com.schibsted.android.sdk.SPiDClient;

import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.hockeyapp.android.CrashManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Statistics events reach the provider the app registered, with their data and the user.
 */
public class StatisticsTest extends AppTest {

    @Test
    public void tableOfContentsArticleAndShareEventsReachRegisteredProviderWithUser() {
        server();
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        // The grant must come before sign-in, so that the signed-in user carries the product; it
        // shows up as {spid=[calnoria-plus]} in the expected user string.
        SPiDClient.grantProduct(SPiDClient.TEST_USER_ID, "calnoria-plus");
        AtomicBoolean loggedIn = new AtomicBoolean();
        ServiceFactory.getUserService().login("spid", SPiDClient.TEST_EMAIL, SPiDClient.TEST_PASSWORD, new UserLoginResponse() {
            @Override
            public void onLoginSuccess(User user) {
                loggedIn.set(true);
            }

            @Override
            public void onLoginFailed(ErrorType errorType, String message) {
            }
        });
        // The login answer arrives through a callback, so the test polls the flag instead of
        // asserting right after login().
        waitFor("signed in", loggedIn::get);
        ServiceFactory.getStatisticsService(); // registers the app's providers
        List<AnalyticsProvider> providers = AnalyticsProvider.getInstances();
        // The stub's instance list is static and only ever grows, so providers from earlier tests
        // stay in it; the last entry is the one registered by the call above.
        AnalyticsProvider provider = providers.get(providers.size() - 1);
        // Matches how the stub's track() prints a StatUser: device id, then signed-in providers,
        // then products by provider.
        String user = "user(" + ServiceFactory.getDeviceInfo().getDeviceIdentifier() + ", [spid], {spid=[calnoria-plus]})";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleGroupActivity.class)
                .putExtra("pubId", "daily").putExtra("issueId", "issue-1").putExtra("articleId", "a102");
        ArticleGroupActivity toc = Robolectric.buildActivity(ArticleGroupActivity.class, intent).setup().get();
        // The three events are opening the table of contents, closing it, and opening article
        // a102, in that order (asserted below).
        waitFor("article opened", () -> provider.getEvents().size() == 3);

        // Sharing it through a mail app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.google.android.gm";
        // Gives the share chooser exactly one target for a plain-text ACTION_SEND; its package
        // name becomes the first field of didShareArticle.
        shadowOf(toc.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        View share = toc.findViewById(R.id.share);
        // Clicking before the button is enabled would record no share event.
        waitFor("share enabled", share::isEnabled);
        share.performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = chooser.findViewById(R.id.resolver_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        List<String> events = provider.getEvents();
        // Date.toString() depends on the default time zone, so the expected strings are built from
        // the same Date rather than written out as text.
        Date issueDate = Date.from(Instant.parse("2016-03-01T05:00:00Z"));
        assertEquals("didOpenTableOfContentsForIssue: daily, issue-1, Tuesday 1 March, " + issueDate + ", " + user, events.get(0));
        assertEquals("didCloseTableOfContentsForIssue: " + user, events.get(1));
        assertEquals("didOpenArticle: daily, issue-1, " + issueDate + ", " + issueDate + ", News, a102, Council votes on new budget, "
                + issueDate + ", http://calnoria.example/daily/a102, " + user, events.get(2));
        assertEquals("didShareArticle: com.google.android.gm, daily, issue-1, " + issueDate + ", " + issueDate
                + ", News, a102, Council votes on new budget, " + issueDate + ", null, " + user, events.get(3));
        // The size check fails on any extra event, for example a didCloseArticle.
        assertEquals(4, events.size());
    }

    /** The app's own events and the crash manager, from the launcher to the main screen and away. */
    @Test
    public void appAndHomeScreenEventsAndCrashManagerOnMainScreen() {
        server();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it and start MainActivity with it.
        waitFor("MainActivity started", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup();
        // Stopping the launcher screen records nothing; the app only reports appDidBecomeInactive
        // after MainActivity stops as well.
        splash.pause().stop();
        waitFor("home screen", () -> main.get().getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof HomeFragment);
        main.pause().stop();

        List<AnalyticsProvider> providers = AnalyticsProvider.getInstances();
        List<String> events = providers.get(providers.size() - 1).getEvents();
        // No one has signed in here, so the provider list is empty and spid holds no products.
        String user = "user(" + ServiceFactory.getDeviceInfo().getDeviceIdentifier() + ", [], {spid=[]})";
        assertEquals(Arrays.asList("appDidLaunch", "appDidBecomeActive", "didEnterHomeScreen: main, " + user,
                "didExitHomeScreen: main, " + user, "appDidBecomeInactive"), events);

        assertEquals(main.get().getString(R.string.hockeyapp_app_id), CrashManager.getAppId());
        assertEquals(main.get().getResources().getBoolean(R.bool.autosendcrashreports),
                CrashManager.getLastListener().shouldAutoUploadCrashes());
    }
}

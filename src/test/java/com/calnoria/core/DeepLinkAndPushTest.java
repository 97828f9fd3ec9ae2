/*
 * Drives the app's deep-link and push paths under Robolectric. Each activity is built by hand from
 * the intent the previous one queued, so a flow is checked one hop at a time. coldStart walks from
 * the link receiver to the splash screen and then to the main screen. It waits for the splash to
 * queue its successor before taking it. receivePush sends a message as an ordered broadcast and
 * then runs the service that the broadcast queued until it stops itself. After that, the tests
 * inspect the NotificationManager shadow.
 */
package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoria.AppTest;
import com.calnoria.core.gcm.GcmIntentService;
import com.calnoria.core.gcm.PushReceiverActivity;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.core.urlapi.CommonURLSchemeReceiverActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Deep links into the app and push notifications.
 */
public class DeepLinkAndPushTest extends AppTest {

    /**
     * Joins the appscheme_prefix string resource and the route with "://". For example, the route
     * "open/article/a101" becomes "<prefix>://open/article/a101".
     */
    private static Uri link(String route) {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.appscheme_prefix) + "://" + route);
    }

    /** Opens the link with the app not running, as the system does, up to the MainActivity the splash starts. */
    private static MainActivity coldStart(Uri uri) {
        // server() comes first so that the content the splash and main screen fetch is there to
        // load.
        server();
        CommonURLSchemeReceiverActivity receiver = Robolectric.buildActivity(CommonURLSchemeReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The receiver hands the link on and finishes while it is created, so it must already be
        // finishing once setup() returns.
        assertTrue(receiver.isFinishing());
        SplashActivity splash = startNext(receiver, SplashActivity.class);
        // This uses peek rather than get so that the queued intent stays in place for startNext to
        // take.
        waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return startNext(splash, MainActivity.class);
    }

    /**
     * The path segments after "publication" and "issue" must arrive as the pubId and issueId
     * extras. The issue's article headline must then appear somewhere in the ToC's view tree.
     */
    @Test
    public void deepLinkToIssueGoesThroughSplashAndOpensItsTableOfContents() {
        MainActivity main = coldStart(link("open/publication/daily/issue/issue-1"));
        ArticleGroupActivity toc = startNext(main, ArticleGroupActivity.class);
        assertEquals("daily", toc.getIntent().getStringExtra("pubId"));
        assertEquals("issue-1", toc.getIntent().getStringExtra("issueId"));
        waitFor("the issue's articles", () -> findText(toc.getWindow().getDecorView(), "Harbour bridge reopens"));
    }

    @Test
    public void whileRunningSiteLinkOpensBrowserInNewTaskAndUnknownRouteOpensMainScreen() {
        server();
        // The app is brought up normally first, so isAppRunning() is true when the link arrives,
        // which is the case this test covers.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        startNext(splash, MainActivity.class);
        assertTrue(CoreApplication.isAppRunning());

        // The page has its own query string. It is percent-encoded into the url parameter so that
        // "?lang=en" is not read as part of the deep link's query. The browser must receive it
        // decoded and unchanged.
        String page = "http://calnoria.example/about?lang=en";
        CommonURLSchemeReceiverActivity receiver = Robolectric.buildActivity(CommonURLSchemeReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, link("open/site/url?url=" + Uri.encode(page)))).setup().get();
        Intent browser = shadowOf(receiver).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(page, browser.getStringExtra(InternalBrowserActivity.URL_TO_LOAD));
        // The mask ignores any other flags the receiver sets. Only NEW_TASK and CLEAR_TASK are
        // required, and both must be present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                browser.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // A route the receiver does not know still ends on the main screen, but with no data URI
        // passed on.
        receiver = Robolectric.buildActivity(CommonURLSchemeReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, link("open/nowhere/1"))).setup().get();
        MainActivity main = startNext(receiver, MainActivity.class);
        assertNull(main.getIntent().getData());
    }

    @Test
    public void mainScreenRegistersForPush() {
        server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        startNext(splash, MainActivity.class);
        // Registration is seen only through the log line that PushServiceImpl writes, so the wait
        // polls the captured logs for that exact message.
        waitFor("registration id sent to pushreg", () -> ShadowLog.getLogsForTag("PushServiceImpl").stream()
                .anyMatch(log -> log.msg.equals("Push token registration succeeded")));
    }

    @Test
    public void pushMessagePostsNotificationThatOpensItsLink() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String url = link("open/publication/daily/issue/issue-2").toString();

        // The notification extra carries a JSON object with title and message. The urlapi extra
        // carries the link that a tap should open.
        receivePush(new Intent().putExtra("notification", "{\"title\":\"Tuesday\",\"message\":\"New issue out\"}")
                .putExtra("urlapi", url));
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tuesday", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New issue out", notification.extras.getString(Notification.EXTRA_TEXT));

        // Tapping it with the app not running goes through the splash with the link.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The content intent's saved intent targets PushReceiverActivity. The activity must
        // forward to SplashActivity with the pushed link as its data string.
        PushReceiverActivity receiver = Robolectric.buildActivity(PushReceiverActivity.class, tap).setup().get();
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getDataString());
    }

    @Test
    public void pushSwitchedOffOrWithoutNotificationPostsNone() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // With push switched off, even a message with both notification fields posts nothing.
        GcmIntentService.savePushEndabled(app, false);
        // This message uses the flat notification_title and notification_message extras instead of
        // the JSON notification object. The same message is sent again later with push switched
        // on.
        receivePush(new Intent().putExtra("notification_title", "Tuesday").putExtra("notification_message", "New issue out"));
        assertEquals(0, shadowOf(notifications).size());

        GcmIntentService.savePushEndabled(app, true);
        // With push on, a message with only urlapi and no notification fields is dropped. The log
        // prefix is matched as the service writes it, spelling included.
        receivePush(new Intent().putExtra("urlapi", link("open/article/a101").toString()));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(ShadowLog.getLogsForTag(GcmIntentService.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("Missing notificaton object")));

        receivePush(new Intent().putExtra("notification_title", "Tuesday").putExtra("notification_message", "New issue out"));
        // The count goes from 0 to 1 here, which shows that neither earlier message posted
        // anything.
        assertEquals(1, shadowOf(notifications).size());
    }

    /** Delivers a GCM message to the app's receiver and runs the service it starts until it stops. */
    private static void receivePush(Intent message) {
        Context app = RuntimeEnvironment.getApplication();
        // This gives the broadcast the GCM receive action and the app's package name as its
        // category.
        message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendOrderedBroadcast(message, null);
        // Lets the broadcast be delivered, so that the receiver has queued its service start
        // before the check below.
        idleFrame();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services; it does not run them. So the service is built
        // from the captured intent and given one start command with flags 0 and start id 1.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1).get();
        // Handling counts as finished once the service has called stopSelf.
        waitFor("the message handled", () -> shadowOf(service).isStoppedBySelf());
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string. It returns true
     * at the first match and false when no view in the subtree matches.
     */
    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Drives the main screen through ActionManager actions and synthesized touches. It then checks the
 * outcome in both the views and the state held by ServiceFactory's services and storage
 * directories. Most tests go from the splash to MainActivity and then call bindOfflineService, so
 * that the app's own bindService receives a live offline service for downloads. Download progress
 * is followed by polling the offline record's status. The favourite and remove actions are chosen
 * on the long-press wheel with a press, a move and a release, rather than by calling the services.
 */
package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calnoria.AppTest;
import com.calnoria.core.common.views.OfflineContextMenu;
import com.calnoria.core.common.views.ToggleSwitch;
import com.calnoria.core.gcm.GcmIntentService;
import com.calnoria.core.issuegroup.IssueGroupFragment;
import com.calnoria.core.issuegroup.favtutorial.TutorialLogic;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.OfflineBackgroundService;
import com.calnoria.services.model.config.Action;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.model.offline.OfflineIssue;
import com.calnoria.services.storage.IssueStorage;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Favourites, offline download, settings, cache purge and the tutorial. */
public class FavoritesAndOfflineTest extends AppTest {

    /**
     * Favouriting from the wheel must mark the issue, start its download, update the cell's
     * subheader and progress bar, and write the offline copy to disk. The favourites list must
     * then open the issue from that copy with the server stopped.
     */
    @Test
    public void wheelAddsFavouriteThatDownloadsAndOpensWithServerDown() {
        MainActivity main = startMain();
        bindOfflineService();
        ListView list = showList(main, "issue_group_view", "daily");
        // Index 1 skips the list's first row. The header assertion pins this cell to the Wednesday
        // issue, issue-2.
        View cell = list.getChildAt(1);
        TextView subheader = (TextView) cell.findViewById(R.id.issuegroupview_listitem_subheader);
        assertEquals("Wednesday 2 March", ((TextView) cell.findViewById(R.id.issuegroupview_listitem_header)).getText().toString());

        chooseOnWheel(main, cell, OfflineContextMenu.wheel_fav_id);
        assertTrue(ServiceFactory.getFavouriteService().isFavorite("daily", "issue-2"));
        // The subheader switches to the downloading text straight after the wheel closes, before
        // any download progress.
        assertEquals("Downloading 3 articles", subheader.getText().toString());
        // The stored status and the cell text are updated separately, so each one is awaited on
        // its own.
        waitFor("download done", () -> status("daily", "issue-2") == OfflineIssue.Status.COMPLETED);
        waitFor("cell shows done", () -> subheader.getText().toString().equals("3 articles, available offline"));
        assertEquals(100, ((ProgressBar) cell.findViewById(R.id.progressBar)).getProgress());

        // Expected offline layout: issue.json, 3 article JSON files, 2 asset files not counting
        // their .meta sidecars, and 2 images.
        File issueDir = new File(ServiceFactory.getIssueOfflineStorage().createPathForIssue("daily", "issue-2"));
        assertTrue(new File(issueDir, "issue.json").exists());
        assertEquals(3, new File(issueDir, "articles").list((d, n) -> n.endsWith(".json")).length);
        assertEquals(2, new File(issueDir, "assets").list((d, n) -> !n.endsWith(".meta")).length);
        assertEquals(2, new File(issueDir, "images").list().length);

        // The favourites action takes no pubId, so its parameter map stays empty.
        ListView favorites = showList(main, "favorites", null);
        assertEquals(2, favorites.getAdapter().getCount()); // the spacer header and the favourite
        View favorite = favorites.getChildAt(1);
        assertEquals("Wednesday 2 March", ((TextView) favorite.findViewById(R.id.issuegroupview_listitem_header)).getText().toString());

        // With the server stopped before the tap, the ToC can fill only from the offline copy. The
        // error layout staying GONE confirms that.
        stopServer();
        favorite.performClick();
        idleFrame();
        ArticleGroupActivity toc = startNext(main, ArticleGroupActivity.class);
        ListView articles = (ListView) toc.findViewById(R.id.listView);
        waitFor("issue from the offline copy", () -> articles.getAdapter() != null && articles.getAdapter().getCount() > 0);
        assertEquals(View.GONE, toc.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void wheelRemovesFavouriteAndOfflineSwitchMovesIssuesBackToCache() {
        MainActivity main = startMain();
        bindOfflineService();
        // These favourites are added through the service, not the wheel. The bound offline service
        // still downloads both.
        ServiceFactory.getFavouriteService().addFavorite("daily", "issue-1");
        ServiceFactory.getFavouriteService().addFavorite("daily", "issue-2");
        waitFor("downloads done", () -> status("daily", "issue-1") == OfflineIssue.Status.COMPLETED
                && status("daily", "issue-2") == OfflineIssue.Status.COMPLETED);
        ListView favorites = showList(main, "favorites", null);
        View emptyState = emptyState(main);
        assertEquals(View.GONE, emptyState.getVisibility());

        chooseOnWheel(main, favorites.getChildAt(1), OfflineContextMenu.wheel_remove_fav_id);
        // After the removal two rows remain: the spacer header and issue-1.
        waitFor("favourite removed from the list", () -> favorites.getAdapter().getCount() == 2);
        assertFalse(ServiceFactory.getFavouriteService().isFavorite("daily", "issue-2"));
        // Removing a favourite drops its offline record and leaves the issue in temporary storage,
        // not in offline storage.
        assertNull(status("daily", "issue-2"));
        assertTrue(ServiceFactory.getIssueTempStorage().hasIssue("daily", "issue-2"));
        assertFalse(ServiceFactory.getIssueOfflineStorage().hasIssue("daily", "issue-2"));

        // The offline switch sits in the popup that this button opens. It is flipped with real
        // touch events through tap rather than with performClick.
        View popupButton = main.findViewById(R.id.topbar_extra_menu_button);
        popupButton.performClick();
        View offlineSwitch = main.findViewById(R.id.available_offline_switch);
        tap(offlineSwitch);
        waitFor("offline turned off", () -> !ServiceFactory.getFavouriteService().isAvailableOffline());
        // A second click closes the popup. The wait checks that the switch's grandparent is no
        // longer shown.
        popupButton.performClick();
        waitFor("popup closed", () -> !((View) offlineSwitch.getParent().getParent()).isShown());
        // Turning offline off keeps issue-1 as a favourite. Its offline record is dropped, and the
        // issue stays in temporary storage.
        assertNull(status("daily", "issue-1"));
        assertTrue(ServiceFactory.getIssueTempStorage().hasIssue("daily", "issue-1"));
        assertTrue(ServiceFactory.getFavouriteService().isFavorite("daily", "issue-1"));

        // Removing the last favourite brings up the empty-state view found earlier.
        chooseOnWheel(main, favorites.getChildAt(1), OfflineContextMenu.wheel_remove_fav_id);
        waitFor("empty state", () -> emptyState.getVisibility() == View.VISIBLE);
    }

    /**
     * The server is down when the issue is favourited, so the download fails and the cell shows
     * the error text. After the server is back, a tap on the subheader restarts the download,
     * which then completes.
     */
    @Test
    public void failedDownloadShowsErrorAndTapRetries() {
        MainActivity main = startMain();
        bindOfflineService();
        ListView list = showList(main, "issue_group_view", "daily");
        View cell = list.getChildAt(1);
        TextView subheader = (TextView) cell.findViewById(R.id.issuegroupview_listitem_subheader);

        stopServer();
        chooseOnWheel(main, cell, OfflineContextMenu.wheel_fav_id);
        waitFor("download failed", () -> status("daily", "issue-2") == OfflineIssue.Status.FAILED);
        waitFor("cell shows the error", () -> subheader.getText().toString().equals("Download of 3 articles failed"));

        server();
        subheader.performClick();
        waitFor("retried download done", () -> status("daily", "issue-2") == OfflineIssue.Status.COMPLETED);
        waitFor("cell shows done", () -> subheader.getText().toString().equals("3 articles, available offline"));
    }

    /**
     * Deleting data from settings must keep the configuration file and its integration/index.html.
     * It must remove the offline copy, switch offline off in both the service and the switch, and
     * recompute the size label. Toggling push must then save the off state.
     */
    @Test
    public void settingsDeleteDataKeepsConfigurationAndTurnsOfflineOffAndPushSwitchIsSaved() {
        MainActivity main = startMain();
        bindOfflineService();
        ServiceFactory.getFavouriteService().addFavorite("daily", "issue-2");
        waitFor("download done", () -> status("daily", "issue-2") == OfflineIssue.Status.COMPLETED);
        Map<String, String> params = new HashMap<>();
        params.put("headerText", "Settings");
        ActionManager.handleAction(main, new Action("settings", params), 5);
        waitFor("settings", () -> main.findViewById(R.id.settings_delete_data) != null);
        TextView deleteData = (TextView) main.findViewById(R.id.settings_delete_data);
        // The data-size label fills asynchronously, so the test waits until it shows a size ending
        // in "MB)" before clicking.
        waitFor("data size", () -> deleteData.getText().toString().endsWith("MB)"));
        File config = new File(ServiceFactory.getConfigStorage().createPathAndFilenameForConfiguration());
        assertTrue(config.exists());

        // The delete asks for confirmation first. The latest dialog's positive button confirms it,
        // and idleFrame lets the deletion run.
        deleteData.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFrame();
        assertTrue(config.exists());
        assertTrue(new File(ServiceFactory.getConfigStorage().createForPathConfiguration(), "integration/index.html").exists());
        assertFalse(new File(ServiceFactory.getIssueOfflineStorage().createPathForIssue("daily", "issue-2")).exists());
        assertFalse(ServiceFactory.getFavouriteService().isAvailableOffline());
        assertFalse(((ToggleSwitch) main.findViewById(R.id.available_offline_switch)).isChecked());
        assertNull(status("daily", "issue-2"));
        waitFor("data size again", () -> deleteData.getText().toString().endsWith("MB)"));

        // The push switch is flipped by touch. The saved state is read back through
        // GcmIntentService.isPushEndabled.
        tap(main.findViewById(R.id.push_switch));
        waitFor("push off", () -> !GcmIntentService.isPushEndabled(main));
    }

    /**
     * Seeds temporary storage with a "daily" issue that has two articles, and with two "weekly"
     * issues. It backdates some of these files, runs onConfigurationLoaded, and expects only the
     * stale weekly issue and the stale daily article to be deleted.
     */
    @Test
    public void cachePurgeMonitorDeletesIssuesOrArticlesByThePublicationsStrategy() throws Exception {
        server();
        // The configuration is loaded up front because it is handed to onConfigurationLoaded
        // below. That call is what sets off the purge this test waits for.
        Configuration config = ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first().getConfiguration();
        // "daily" is purged by article (7 days, from the server); "weekly" by issue after an hour.
        ServiceFactory.getPublicationService().getPublicationById("daily").timeout(20, TimeUnit.SECONDS).toBlocking().first();
        // Fetching the issue and its two articles through the services fills temporary storage for
        // daily/issue-1. The wait makes sure both article files are listed before any of them are
        // backdated.
        ServiceFactory.getIssueService().getIssueByIdNoInterval("daily", "issue-1").timeout(20, TimeUnit.SECONDS).toBlocking().last();
        for (String articleId : new String[] {"a101", "a102"}) {
            ServiceFactory.getArticleService().getArticleById("daily", "issue-1", articleId, null).timeout(20, TimeUnit.SECONDS).toBlocking().last();
        }
        IssueStorage temp = ServiceFactory.getIssueTempStorage();
        waitFor("articles cached", () -> temp.listAllArticleIds("daily", "issue-1").size() == 2);
        // The "weekly" publication is saved directly with a byIssue strategy and a 60-minute
        // threshold. Two issues with empty JSON are saved under it.
        ServiceFactory.getPublicationStorage().savePublication("weekly", new HashMap<String, String>(),
                "{\"id\":\"weekly\",\"cachePurgeStrategy\":{\"type\":\"byIssue\",\"startThresholdMinutes\":60}}".getBytes("UTF-8"));
        temp.saveIssue("weekly", "old", new HashMap<String, String>(), "{}".getBytes("UTF-8"));
        temp.saveIssue("weekly", "new", new HashMap<String, String>(), "{}".getBytes("UTF-8"));
        try (RandomAccessFile big = new RandomAccessFile(new File(temp.createPathForIssue("weekly", "old"), "big"), "rw")) {
            // Grows the file to 201 × 1024 × 1024 = 210,763,776 bytes inside the old weekly
            // issue's directory.
            big.setLength(201L * 1024 * 1024);
        }
        long now = System.currentTimeMillis();
        // The old weekly directory is backdated 2 hours, past its 60-minute threshold, while "new"
        // keeps the current time. For daily, only a101 and the issue directory are backdated, by 8
        // days, so a102 stays recent.
        new File(temp.createPathForIssue("weekly", "old")).setLastModified(now - TimeUnit.HOURS.toMillis(2));
        File dailyIssue = new File(temp.createPathForIssue("daily", "issue-1"));
        new File(dailyIssue, "articles/a101.json").setLastModified(now - TimeUnit.DAYS.toMillis(8));
        dailyIssue.setLastModified(now - TimeUnit.DAYS.toMillis(8));

        ((CoreApplication) RuntimeEnvironment.getApplication()).onConfigurationLoaded(config);
        // The daily issue directory itself survives even though it is backdated 8 days. Under the
        // by-article strategy only a101 goes, which leaves exactly {"a102"}.
        waitFor("old weekly issue and old daily article purged", () -> !new File(temp.createPathForIssue("weekly", "old")).exists()
                && temp.listAllArticleIds("daily", "issue-1").size() == 1);
        assertTrue(temp.hasIssue("weekly", "new"));
        assertTrue(temp.hasIssue("daily", "issue-1"));
        assertEquals(Collections.singleton("a102"), temp.listAllArticleIds("daily", "issue-1"));
    }

    /**
     * The tutorial is not shown on the first main screen. A second MainActivity shows the how-to
     * banner. Favouriting then switches the banner to the confirmation text, and a third main
     * screen no longer wants the tutorial.
     */
    @Test
    public void favouritesTutorialShowsFromSecondLaunchUntilAFavouriteIsAdded() {
        MainActivity first = startMain();
        showList(first, "issue_group_view", "daily");
        assertFalse(TutorialLogic.shouldDisplayTutorial());
        assertFalse(first.findViewById(R.id.tutorial_box).isShown());

        // Building a second MainActivity counts as the second launch, which is when the banner is
        // expected to appear.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        bindOfflineService();
        ListView list = showList(second, "issue_group_view", "daily");
        TextView banner = (TextView) second.findViewById(R.id.tutorial_box_text);
        waitFor("tutorial banner", banner::isShown);
        assertTrue(banner.getText().toString().endsWith(second.getString(R.string.tutorial_offline_howto_favorite_issue)));

        chooseOnWheel(second, list.getChildAt(1), OfflineContextMenu.wheel_fav_id);
        waitFor("confirmation", () -> banner.getText().toString().equals(second.getString(R.string.tutorial_offline_header_confirmation)));
        // A third launch after the favourite was added. shouldDisplayTutorial must now be false.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(TutorialLogic.shouldDisplayTutorial());
    }

    /** The favourites screen's empty state, found by its headline. */
    private static View emptyState(MainActivity main) {
        // Returns the parent of the headline TextView as the empty-state container. If no such
        // text is found, withText returns null and getParent throws a NullPointerException.
        return (View) withText((ViewGroup) main.findViewById(R.id.main_frame), main.getString(R.string.no_favourite_content)).getParent();
    }

    /**
     * Depth-first search that returns the first TextView whose full text equals the given string,
     * or null. A ViewGroup is only searched through its children; it is never matched itself.
     */
    private static View withText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof ViewGroup ? withText((ViewGroup) child, text)
                    : child instanceof TextView && text.equals(((TextView) child).getText().toString()) ? child : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View view) {
        // A down event and an up event 50 ms apart, both at (1, 1) in the view's own coordinates,
        // delivered straight to the view as a short tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static OfflineIssue.Status status(String pubId, String issueId) {
        // Returns null when the issue has no offline record, which is how the tests check that a
        // record was dropped.
        OfflineIssue issue = ServiceFactory.getOfflineStorage().getOfflineIssue(pubId, issueId);
        return issue == null ? null : issue.getStatus();
    }

    private MainActivity startMain() {
        server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("MainActivity started", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return startNext(splash, MainActivity.class);
    }

    /** The service the splash starts: Robolectric hands its binder to the app's own bindService. */
    private static OfflineBackgroundService bindOfflineService() {
        // The service is only created, never started. Its binder is what the app receives.
        OfflineBackgroundService service = Robolectric.buildService(OfflineBackgroundService.class).create().get();
        // Registers the binder for this component name, so a bindService call the app makes for
        // OfflineBackgroundService is answered with it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), OfflineBackgroundService.class), service.onBind(null));
        return service;
    }

    private static ListView showList(MainActivity main, String action, String pubId) {
        Map<String, String> params = new HashMap<>();
        if (pubId != null) {
            params.put("pubId", pubId);
        }
        ActionManager.handleAction(main, new Action(action, params), -1);
        // The fragment in main_frame must be an IssueGroupFragment and resumed before the list is
        // looked up. A resumed fragment that is not an IssueGroupFragment keeps the wait going.
        waitFor(action + " shown", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof IssueGroupFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.main_frame).isResumed());
        ListView list = (ListView) main.findViewById(R.id.fragment_issuegroupview_listview);
        // More than one child means the list's first row plus at least one issue cell has been
        // laid out.
        waitFor(action + " cells", () -> list.getChildCount() > 1);
        return list;
    }

    /** Holds a finger on the cell until the wheel opens, moves it to the button and lets go. */
    private static void chooseOnWheel(MainActivity main, View cell, int buttonId) {
        // The cell's centre in screen coordinates is where the finger goes down. No up event
        // follows, so the press is held until the wheel opens and the target button is fully
        // opaque.
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        float x = at[0] + cell.getWidth() / 2f;
        float y = at[1] + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        OfflineContextMenu wheel = (OfflineContextMenu) main.findViewById(R.id.offline_context_meu);
        ToggleButton button = (ToggleButton) wheel.findViewById(buttonId);
        waitFor("wheel open", () -> wheel.isWheelActive() && button.getAlpha() == 1f);
        // The wheel reads raw positions, moved up by its yOffset (80dp in activity_main).
        float bx = button.getTranslationX();
        // For example, at density 2 the 80dp offset adds 160 px to the button's translationY. That
        // moves the finger onto the button, which must then be checked before the release selects
        // it.
        float by = button.getTranslationY() + 80 * main.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, bx, by, 0));
        assertTrue(button.isChecked());
        main.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, bx, by, 0));
        waitFor("wheel closed", () -> !wheel.isWheelActive());
    }
}

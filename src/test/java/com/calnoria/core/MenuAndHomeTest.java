/*
 * Tests the side menu and the home screen of MainActivity against content from the local server,
 * which some tests first edit in a copy of the content. startMain waits until the configuration
 * has been fetched, builds MainActivity and waits for HomeFragment in main_frame. The static
 * helpers then find views on screen. frame gives the current fragment, row and subRow find menu
 * entries by title, hasBitmap checks that an image has loaded, and tap sends a real touch. Some of
 * these helpers are package-visible, so other tests in the package can use them.
 */
package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoria.AppTest;
import com.calnoria.core.home.HomeFragment;
import com.calnoria.core.home.coverflow.ScaleFlow;
import com.calnoria.core.issuegroup.FavoriteIssueGroupFragment;
import com.calnoria.core.issuegroup.IssueGroupFragment;
import com.calnoria.core.toc.multipleissue.grid.MultipleIssueGridTOCActivity;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.services.factories.ServiceFactory;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The side menu and the home screen of the sample content (config.json menu,
 * homescreens.json "main").
 */
public class MenuAndHomeTest extends AppTest {

    @Test
    public void menuItemsOpenTheirScreensMarkTheirRowAndClose() {
        // The first block only checks that the top-bar button toggles the menu: one click opens it
        // and a second click closes it.
        MainActivity main = startMain();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.activity_main_slidemenu);
        waitFor("home row chosen", () -> row(main, "Home").isActivated());

        View menuButton = frame(main).getView().findViewById(R.id.topbar_menu_button);
        menuButton.performClick();
        idleFrame();
        assertTrue(menu.isMenuShowing());
        menuButton.performClick();
        idleFrame();
        assertFalse(menu.isMenuShowing());

        // Pairs each menu title with the fragment class its row must put in main_frame. Home comes
        // last, so the loop ends back on the home screen.
        Object[][] items = {{"All issues", IssueGroupFragment.class}, {"Favorites", FavoriteIssueGroupFragment.class},
                {"Subscription", SubscriptionFragment.class}, {"Settings", SettingsFragment.class},
                {"About", WebPageFragment.class}, {"Home", HomeFragment.class}};
        for (Object[] item : items) {
            // The button is looked up again on each pass because each item replaces the fragment
            // in main_frame, and the previous fragment's view, with its button, is gone.
            frame(main).getView().findViewById(R.id.topbar_menu_button).performClick();
            idleFrame();
            assertTrue(menu.isMenuShowing());
            row(main, (String) item[0]).performClick();
            // The wait needs three things at once: the right fragment class, its row marked
            // activated, and the menu closed again after the choice.
            waitFor(item[0] + " screen", () -> frame(main).getClass() == item[1]
                    && row(main, (String) item[0]).isActivated() && !menu.isMenuShowing());
            for (Object[] other : items) {
                // Because other == item compares references, exactly one row, the chosen one, may
                // be activated, and every other row must not be.
                assertEquals(other[0] + " row", other == item, row(main, (String) other[0]).isActivated());
            }
        }
    }

    @Test
    public void homeScreenShowsServerContentAndIssueCoverOpensItsToc() {
        MainActivity main = startMain();
        View home = frame(main).getView();
        ScaleFlow coverflow = (ScaleFlow) home.findViewById(R.id.homescreen_view_coverflow);
        ViewGroup cards = (ViewGroup) home.findViewById(R.id.homescreen_view_articleview_cards);
        ImageView issueCover = (ImageView) home.findViewById(R.id.issuegroupview_listitem_image);
        // The coverflow's first child holds the cover views, whose count the wait checks.
        ViewGroup covers = (ViewGroup) coverflow.getChildAt(0);
        // The wait covers images too, not only view counts, because images load after the views
        // appear. The test expects two covers and three cards.
        waitFor("home content with images", () -> covers.getChildCount() == 2 && cards.getChildCount() == 3
                && hasBitmap(covers.getChildAt(0)) && hasBitmap(covers.getChildAt(1))
                && hasBitmap(cards.getChildAt(0)) && hasBitmap(issueCover));
        assertEquals("Wednesday 2 March", text(home, R.id.homescreen_view_articlecoverflowd_header_header));
        assertEquals("Latest articles", text(home, R.id.homescreen_view_articleview_header));
        assertEquals("Local team wins the cup", text(cards.getChildAt(1), R.id.article_summary_headline));
        assertEquals("Issues", text(home, R.id.homescreen_view_issueview_header));

        home.findViewById(R.id.homescreen_issueview_image).performClick();
        idleFrame();
        // Tapping the issue image starts the single-issue table of contents. The intent extras
        // show which publication and issue it was opened for.
        ArticleGroupActivity toc = startNext(main, ArticleGroupActivity.class);
        assertEquals("daily", toc.getIntent().getStringExtra("pubId"));
        assertEquals("issue-2", toc.getIntent().getStringExtra("issueId"));
        waitFor("table of contents", () -> hasText(toc.getWindow().getDecorView(), "Local team wins the cup"));
    }

    @Test
    public void coverflowArticleOpensInPlaceWithSlidingOffAndBackClosesIt() {
        MainActivity main = startMain();
        ScaleFlow coverflow = (ScaleFlow) main.findViewById(R.id.homescreen_view_coverflow);
        // pageScrollerView is the in-place reader. The test expects the article to open there,
        // inside MainActivity, with no new activity started.
        View reader = main.findViewById(R.id.pageScrollerView);
        waitFor("covers", () -> coverflow.getSelectedView() != null);
        assertTrue(slidingEnabled(main));

        coverflow.getSelectedView().performClick();
        // While the article is open, the menu's sliding must be turned off, so a swipe in the
        // reader is not taken as a menu drag.
        waitFor("article open", () -> reader.getVisibility() == View.VISIBLE && !slidingEnabled(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first back press closes only the reader and turns sliding back on. The activity
        // finishes only on the second press.
        main.onBackPressed();
        waitFor("article closed", () -> reader.getVisibility() != View.VISIBLE && slidingEnabled(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cardAndMoreButtonsOpenFeedAndIssueList() {
        MainActivity main = startMain();
        View home = frame(main).getView();
        ViewGroup cards = (ViewGroup) home.findViewById(R.id.homescreen_view_articleview_cards);
        TextView issuesMore = (TextView) home.findViewById(R.id.homescreen_view_issueview_morebutton);
        waitFor("cards and issue", () -> cards.getChildCount() == 3 && issuesMore.hasOnClickListeners());

        // Card index 1 is the second card. Its intent must carry that card's article id along with
        // the publication and issue.
        cards.getChildAt(1).performClick();
        idleFrame();
        Intent feed = shadowOf(main).getNextStartedActivity();
        assertEquals(MultipleIssueGridTOCActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("daily", feed.getStringExtra("pubId"));
        assertEquals("issue-2", feed.getStringExtra("issueId"));
        assertEquals("a202", feed.getStringExtra("articleId"));

        home.findViewById(R.id.homescreen_view_articleview_morebutton).performClick();
        idleFrame();
        // getNextStartedActivity consumes the intent it returns, so this call sees the more
        // button's intent and not the card's again. That intent has no articleId.
        feed = shadowOf(main).getNextStartedActivity();
        assertEquals(MultipleIssueGridTOCActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("issue-2", feed.getStringExtra("issueId"));
        assertFalse(feed.hasExtra("articleId"));

        issuesMore.performClick();
        // The issues "more" button switches main_frame to the issue list for the publication and
        // does not start an activity.
        waitFor("issue list", () -> frame(main) instanceof IssueGroupFragment);
        assertEquals("daily", frame(main).getArguments().getString("pubId"));
    }

    @Test
    public void subMenuItemOpensItsScreenAndAnUnknownActionKeepsTheScreen() throws IOException {
        Path content = contentCopy();
        Path config = content.resolve("config.json");
        // The text is inserted before every occurrence of {"id": 4,. It adds a "Help" group whose
        // one child row has a settings action, plus a top-level "Podcasts" row whose action the
        // app has no screen for.
        String json = new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace("{\"id\": 4,",
                "{\"id\": 7, \"title\": \"Help\", \"items\": [{\"id\": 8, \"title\": \"App settings\","
                        + " \"action\": {\"name\": \"settings\", \"params\": {\"headerText\": \"Settings\"}}}]},"
                        + " {\"id\": 9, \"title\": \"Podcasts\", \"action\": {\"name\": \"podcasts\", \"params\": {}}}, {\"id\": 4,");
        Files.write(config, json.getBytes(StandardCharsets.UTF_8));
        MainActivity main = startMain(content.toFile());
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.activity_main_slidemenu);

        // A menu action the app has no screen for leaves the current one as it is.
        row(main, "Podcasts").performClick();
        idleFrame();
        assertTrue(frame(main) instanceof HomeFragment);

        frame(main).getView().findViewById(R.id.topbar_menu_button).performClick();
        // Clicking the group row expands it, and only then can subRow find the child row's text to
        // click.
        row(main, "Help").performClick();
        idleFrame();
        subRow(main, "App settings").performClick();
        waitFor("settings screen", () -> frame(main) instanceof SettingsFragment && !menu.isMenuShowing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletHomeSkipsAnUnknownViewAndShowsAHalfLastRowWithAPublicationWithoutIssuesAsError() throws IOException {
        Path content = contentCopy();
        Path homescreens = content.resolve("homescreens.json");
        // Puts a view of type "podcastview" first in the views list. The test expects it to be
        // skipped rather than counted as a row.
        String json = new String(Files.readAllBytes(homescreens), StandardCharsets.UTF_8).replace("\"views\": [",
                "\"views\": [{\"viewType\": \"podcastview\", \"viewLayout\": {\"tablet\": {\"width\": 0.5}, \"mobile\": {\"width\": 1.0}}, \"viewParams\": {}},");
        // The last row is the issue view alone, at half width.
        json = json.replaceAll("(\"(articlecoverflow|issueview)\",\\s*\"viewLayout\": \\{\"tablet\": \\{\"width\": )1.0", "$10.5");
        Files.write(homescreens, json.getBytes(StandardCharsets.UTF_8));
        // withoutIssues comes from the base class and acts on the copied content; the test then
        // expects the issue view to show its error layout and hide its frame.
        withoutIssues(content);
        MainActivity main = startMain(content.toFile());
        View home = frame(main).getView();
        ViewGroup container = (ViewGroup) home.findViewById(R.id.homeViewContainer);
        // The test expects three rows in the container after the edits above.
        waitFor("home rows", () -> container.getChildCount() == 3);
        View issueView = home.findViewById(R.id.homescreen_view_issueview);
        waitFor("issue view error", () -> issueView.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, issueView.findViewById(R.id.homescreen_view_issueview_frame).getVisibility());
    }

    @Test
    public void serverDownWithNothingStoredShowsErrorViewAndRetryLoads() {
        server();
        // The configuration is fetched while the server is up, and only then is the server
        // stopped. The home screen's own content loads therefore fail and show the error view with
        // the network header.
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        stopServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home screen", () -> frame(main) instanceof HomeFragment && frame(main).getView() != null);
        View home = frame(main).getView();
        View errorView = home.findViewById(R.id.error_layout);
        waitFor("error view", () -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.error_view_network_main), text(errorView, R.id.error_layout_header));

        server();
        // tap is used rather than performClick, so the touch goes through the activity's event
        // dispatch to the refresh button.
        tap(main, errorView.findViewById(R.id.error_layout_refresh_button));
        ViewGroup container = (ViewGroup) home.findViewById(R.id.homeViewContainer);
        // After the retry, the three home views must be built and the error layout set to GONE
        // together.
        waitFor("home views", () -> container.getChildCount() == 3 && errorView.getVisibility() == View.GONE);
    }

    static String text(View parent, int id) {
        // A ClassCastException means the view with this id is not a TextView. If no view has the
        // id, the call fails with a NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Sliding state of the menu; the stand-in keeps it in a field the app sets only. */
    static boolean slidingEnabled(MainActivity main) {
        try {
            Field field = SlidingMenu.class.getDeclaredField("slidingEnabled");
            field.setAccessible(true);
            return field.getBoolean(main.findViewById(R.id.activity_main_slidemenu));
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is rethrown as an AssertionError, so it fails the
            // test instead of being declared by every caller.
            throw new AssertionError(e);
        }
    }

    /**
     * Searches depth-first through the view and its descendants and returns on the first TextView
     * whose text equals the given string. contentEquals compares the characters, so styled text
     * matches too.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger's tap on the middle of the view, through the activity. */
    static void tap(Activity activity, View view) {
        int[] at = new int[2];
        // getLocationInWindow gives the top-left corner in window coordinates, which is what the
        // activity's dispatch expects. For example, a view at (100, 200) that is 80×40 is tapped
        // at (140, 220).
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same down time. The UP event is stamped 50 ms later, so the pair
        // reads as one short tap and not a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFrame();
    }

    static MainActivity startMain() {
        // The default content is the stubs/content directory, relative to the working directory.
        return startMain(new File("stubs/content"));
    }

    /** The main screen, with the stand-in server serving the given content. */
    static MainActivity startMain(File content) {
        serverWith(content);
        // This waits up to 20 seconds for the configuration before the activity is built. A
        // timeout or a fetch error throws and fails the caller.
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("home screen", () -> frame(main) instanceof HomeFragment);
        return main;
    }

    static Fragment frame(MainActivity main) {
        // The current screen is whichever fragment sits in main_frame. It can be null before the
        // first screen is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** The menu row with the given title. */
    static View row(MainActivity main, String title) {
        ViewGroup layout = (ViewGroup) main.findViewById(R.id.menu_layout);
        // Each child of menu_layout is taken to be a group of rows, and each row is matched by its
        // tvGroup text. The first row with that title wins, and a non-ViewGroup child would fail
        // the cast.
        for (int g = 0; g < layout.getChildCount(); g++) {
            ViewGroup group = (ViewGroup) layout.getChildAt(g);
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = (TextView) group.getChildAt(i).findViewById(R.id.tvGroup);
                if (text != null && title.contentEquals(text.getText())) {
                    return group.getChildAt(i);
                }
            }
        }
        // If no row has the title, the test fails here with the title in the message.
        throw new AssertionError("no menu row " + title);
    }

    /** The sub-menu row with the given title: the row that holds its text. */
    static View subRow(MainActivity main, String title) {
        // Returns null when no child row has the title, so a caller that clicks the result then
        // fails with a NullPointerException.
        return subRow(main.findViewById(R.id.menu_layout), title);
    }

    private static View subRow(View view, String title) {
        TextView text = (TextView) view.findViewById(R.id.tvChild);
        // findViewById searches the view and all its descendants, so without the parent check an
        // outer container would match too. The check makes the returned view the row that directly
        // holds the text.
        if (text != null && text.getParent() == view && title.contentEquals(text.getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = subRow(((ViewGroup) view).getChildAt(i), title);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Whether the view or its first ImageView shows a loaded bitmap. */
    static boolean hasBitmap(View view) {
        ImageView image = view instanceof ImageView ? (ImageView) view : firstImage(view);
        Drawable drawable = image == null ? null : image.getDrawable();
        // For a TransitionDrawable, the last layer is the image it fades to, so that layer is the
        // one checked.
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transition = (TransitionDrawable) drawable;
            drawable = transition.getDrawable(transition.getNumberOfLayers() - 1);
        }
        // The check is false when no ImageView is found, when it has no drawable, or when the
        // drawable is not a BitmapDrawable with a bitmap.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /**
     * Searches the tree depth-first in child order and returns the first ImageView it reaches,
     * which may be the view itself.
     */
    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView image = firstImage(((ViewGroup) view).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}

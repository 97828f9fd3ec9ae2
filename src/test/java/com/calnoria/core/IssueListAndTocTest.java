/*
 * Covers the issue list of the "daily" publication, an issue's table of contents, and the
 * multi-issue feed. Before each test, the configuration is loaded with a blocking call. The issue
 * list is reached through the issue_group_view action. The ToC and feed activities are started
 * directly with pubId and issueId extras. Cards are found by article id through
 * ArticleGroupViewListAdapter.getSelectedArticleView, and gestures are sent as touch events one
 * frame at a time. Tests with the 1280×800 landscape qualifier expect the tablet fragment.
 */
package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnoria.AppTest;
import com.calnoria.core.common.views.PinnedHeaderListView;
import com.calnoria.core.issuegroup.IssueGroupFragment;
import com.calnoria.core.issuegroup.IssueGroupFragmentTablet;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerView;
import com.calnoria.core.toc.multipleissue.grid.MultipleIssueGridTOCActivity;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupViewListAdapter;
import com.calnoria.core.verticallistpagerview.VerticalListViewPager;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.config.Action;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import no.velmetia.overscroll.OverscrollListView;

/**
 * The issue list of a publication, the table of contents of one issue and the feed of
 * several issues, against the stand-in server's "daily" publication (issue-2 newest, then issue-1).
 */
public class IssueListAndTocTest extends AppTest {

    @Before
    public void loadConfiguration() {
        server();
        // Blocks for up to 20 seconds until the configuration arrives, so the screens opened later
        // find it already loaded.
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
    }

    @Test
    public void issueListShowsServerIssuesNewestFirstAndTapOpensItsToc() {
        MainActivity main = showIssueList();
        waitFor("issue list", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof IssueGroupFragment);
        ListView list = (ListView) main.findViewById(R.id.fragment_issuegroupview_listview);
        // Two data rows after any header views means both issues have arrived.
        waitFor("issues", () -> list.getCount() == list.getHeaderViewsCount() + 2);

        assertEquals("Calnoria Daily", ((TextView) main.findViewById(R.id.topbar_header)).getText().toString());
        // Data rows start right after the header views, so the newest issue is at index
        // getHeaderViewsCount().
        View newest = list.getChildAt(list.getHeaderViewsCount());
        View older = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("Wednesday 2 March", text(newest, R.id.issuegroupview_listitem_header));
        assertEquals("Tuesday 1 March", text(older, R.id.issuegroupview_listitem_header));
        assertEquals(View.GONE, newest.findViewById(R.id.offline_star).getVisibility());

        older.performClick();
        idleFrame();
        ArticleGroupActivity toc = startNext(main, ArticleGroupActivity.class);
        assertEquals("daily", toc.getIntent().getStringExtra("pubId"));
        assertEquals("issue-1", toc.getIntent().getStringExtra("issueId"));
        waitFor("issue-1 cards", () -> card(toc, "a101") != null);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletIssueListShowsNewestIssueWithItsArticlesAndOlderIssues() {
        MainActivity main = showIssueList();
        waitFor("tablet issue list", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof IssueGroupFragmentTablet);
        ListView newestArticles = (ListView) main.findViewById(R.id.fragment_issuegroupview_listview);
        // On the tablet layout this list holds the newest issue's three articles instead of
        // issues.
        waitFor("newest issue's articles", () -> newestArticles.getCount() == 3);
        ViewGroup olderIssues = (ViewGroup) main.findViewById(R.id.older_issues_container);
        assertEquals(2, olderIssues.getChildCount());
        // The older issue's cell is the first child of the container's second child.
        View older = ((ViewGroup) olderIssues.getChildAt(1)).getChildAt(0);
        assertEquals("Tuesday 1 March", text(older, R.id.issuegroupview_listitem_header));

        // Clicking position 1 opens the ToC at the newest issue with that article's id passed as
        // the articleId extra.
        newestArticles.performItemClick(newestArticles.getChildAt(1), 1, 1);
        idleFrame();
        ArticleGroupActivity toc = startNext(main, ArticleGroupActivity.class);
        assertEquals("issue-2", toc.getIntent().getStringExtra("issueId"));
        assertEquals("a202", toc.getIntent().getStringExtra("articleId"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void tabletIssueListOfAPublicationWithoutIssuesStaysEmpty() throws IOException {
        // The server serves a copy of the content with the issues removed. The container then
        // holds one child, and the newest issue's view has none.
        Path content = contentCopy();
        withoutIssues(content);
        serverWith(content.toFile());

        MainActivity main = showIssueList();
        waitFor("tablet issue list", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof IssueGroupFragmentTablet);
        waitFor("publication shown", () -> main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.older_issues_container)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.newest_issue_imageview)).getChildCount());
    }

    @Test
    public void tocShowsSectionsAndCardsAndACardOpensThePagerUntilBack() {
        ArticleGroupActivity toc = openToc("issue-2", null);
        waitFor("cards", () -> card(toc, "a202") != null);
        PinnedHeaderListView list = (PinnedHeaderListView) toc.findViewById(R.id.listView);
        ArticleGroupViewListAdapter adapter = (ArticleGroupViewListAdapter) list.getOriginalAdapter();
        assertEquals(2, adapter.getSectionCount());
        assertEquals("News", adapter.getArticleGroupSection(0).getSectionName());
        assertEquals("Weekend", adapter.getArticleGroupSection(1).getSectionName());
        assertEquals("Ferry timetable changes", text(card(toc, "a201"), R.id.article_summary_headline));
        // The section drop-down lists one entry for each of the two sections.
        assertEquals(2, ((ListView) toc.findViewById(R.id.dropdownmenu).findViewById(R.id.dropDownList)).getCount());

        // The pager is found by its type anywhere in the window. Clicking a card must show it on
        // that card's article.
        SingleIssuePageScrollerView pager = find(toc.getWindow().getDecorView(), SingleIssuePageScrollerView.class);
        card(toc, "a202").performClick();
        waitFor("pager", () -> pager.getVisibility() == View.VISIBLE);
        assertEquals("a202", selectedArticle(pager));

        toc.onBackPressed();
        waitFor("back at the table of contents", () -> pager.getVisibility() == View.GONE);
        // After the first back the pager is hidden and the card is fully opaque again. A second
        // back finishes the activity.
        assertEquals(1f, card(toc, "a202").getAlpha(), 0f);
        toc.onBackPressed();
        assertTrue(toc.isFinishing());
    }

    @Test
    public void backWhileTheArticleOpensReturnsToTheToc() {
        ArticleGroupActivity toc = openToc("issue-2", null);
        waitFor("cards", () -> card(toc, "a202") != null);
        SingleIssuePageScrollerView pager = find(toc.getWindow().getDecorView(), SingleIssuePageScrollerView.class);
        card(toc, "a202").performClick();
        waitFor("pager", () -> pager.getVisibility() == View.VISIBLE);
        // The page reports it is rendered, and the opening goes on; back comes before it ends.
        ArticleView page = pager.getArticleViewPager().getSelectedPageView();
        shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(),
                "event://" + Uri.encode("[\"readyForDisplay\",{}]"));
        // Back is pressed once the loading view is hidden but before the opening ends. It must
        // still return to the ToC.
        waitFor("article loaded", () -> page.getWebView().getLoadingArticleView().getVisibility() != View.VISIBLE);
        toc.onBackPressed();
        waitFor("back at the table of contents", () -> pager.getVisibility() == View.GONE);
    }

    @Test
    public void articleIdExtraOpensThatArticleAtOnceAndBackLandsOnItsCard() {
        // With an articleId extra, the pager opens straight on a203. After back, the card for a203
        // must be laid out and shown, which means the list is positioned on it.
        ArticleGroupActivity toc = openToc("issue-2", "a203");
        SingleIssuePageScrollerView pager = find(toc.getWindow().getDecorView(), SingleIssuePageScrollerView.class);
        waitFor("article a203", () -> pager.getVisibility() == View.VISIBLE && "a203".equals(selectedArticle(pager)));

        toc.onBackPressed();
        waitFor("back at the table of contents", () -> pager.getVisibility() == View.GONE);
        View card = card(toc, "a203");
        assertNotNull("the TOC shows the card of the article read", card);
        assertTrue(card.isShown());
    }

    @Test
    public void pinnedHeaderFollowsSectionOfFirstVisibleRowAndDropdownJumpsToASection() {
        ArticleGroupActivity toc = openToc("issue-2", null);
        waitFor("cards", () -> card(toc, "a201") != null);
        PinnedHeaderListView list = (PinnedHeaderListView) toc.findViewById(R.id.listView);
        ArticleGroupViewListAdapter adapter = (ArticleGroupViewListAdapter) list.getOriginalAdapter();
        TextView header = (TextView) toc.findViewById(R.id.dropdownmenu).findViewById(R.id.section_title);
        assertEquals("News", header.getText().toString());

        // Scrolls 30 px a frame, at most 40 times (1200 px), until the first visible row reaches
        // the first row of section 1. After every step the pinned header must name the section of
        // the first visible row.
        for (int i = 0; i < 40 && list.getFirstVisiblePosition() < adapter.getPositionForSection(1); i++) {
            list.scrollListBy(30);
            idleFrame();
            int firstSection = adapter.getSectionForPosition(list.getFirstVisiblePosition());
            assertEquals(adapter.getArticleGroupSection(firstSection).getSectionName(), header.getText().toString());
        }
        assertEquals("Weekend", header.getText().toString());
        // Jumping back to the top brings the header back to the first section.
        list.setSelection(0);
        idleFrame();
        assertEquals("News", header.getText().toString());

        // A tap on the header opens the section menu. Choosing entry 1 must put the first row of
        // section 1 at the top of the list.
        header.performClick();
        ListView sections = (ListView) toc.findViewById(R.id.dropdownmenu).findViewById(R.id.dropDownList);
        waitFor("section menu", () -> sections.getVisibility() == View.VISIBLE && sections.getChildCount() == 2);
        sections.performItemClick(sections.getChildAt(1), 1, 1);
        waitFor("Weekend section", () -> list.getFirstVisiblePosition() == adapter.getPositionForSection(1));
        assertEquals("Weekend", header.getText().toString());
    }

    @Test
    public void unknownIssueShowsErrorView() {
        // An issue id the server does not have ends on the error view, with the loading view
        // hidden.
        ArticleGroupActivity toc = openToc("no-such-issue", null);
        View error = toc.findViewById(R.id.error_layout);
        waitFor("error view", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, toc.findViewById(R.id.loading_content_view).getVisibility());
    }

    @Test
    public void feedShowsIssueArticlesAndAPullPastTheEndLoadsTheNextIssue() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleIssueGridTOCActivity.class)
                .putExtra("pubId", "daily").putExtra("issueId", "issue-2");
        MultipleIssueGridTOCActivity feed = Robolectric.buildActivity(MultipleIssueGridTOCActivity.class, intent).setup().get();
        VerticalListViewPager pager = (VerticalListViewPager) feed.findViewById(R.id.verticalListViewPager);
        TextView header = (TextView) feed.findViewById(R.id.dropdownMenu).findViewById(R.id.section_title);
        // The feed opens at issue-2. Its centre view must hold a203's card, and the header shows
        // that issue's date.
        waitFor("issue-2 articles", () -> pager.getCenterView() != null
                && ArticleGroupViewListAdapter.getSelectedArticleView("a203", pager.getCenterView()) != null);
        assertEquals("Wednesday 2 March", header.getText().toString());

        // A pull shorter than the footer strip springs back.
        View root = feed.getWindow().getDecorView();
        // A 60 px pull (400 to 340) gets 30 idle frames to spring back. The feed must stay on
        // index 0 with the same header.
        drag(root, 400, 340);
        for (int i = 0; i < 30; i++) {
            idleFrame();
        }
        assertEquals(0, pager.getSelectedIndex());
        assertEquals("Wednesday 2 March", header.getText().toString());

        // A 250 px pull (400 to 150) goes far enough to load the next, older issue. Index 1 then
        // shows a101, and the header shows its date.
        drag(root, 400, 150);
        waitFor("issue-1 articles", () -> ArticleGroupViewListAdapter.getSelectedArticleView("a101", pager.getCenterView()) != null);
        assertEquals(1, pager.getSelectedIndex());
        assertEquals("Tuesday 1 March", header.getText().toString());
    }

    @Test
    public void feedLeftWithoutItsPublicationLoadsItOnReturn() {
        // The server is down when the feed opens, so its publication fails and the error view
        // appears.
        stopServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultipleIssueGridTOCActivity.class)
                .putExtra("pubId", "daily").putExtra("issueId", "issue-2");
        ActivityController<MultipleIssueGridTOCActivity> feed = Robolectric.buildActivity(MultipleIssueGridTOCActivity.class, intent).setup();
        View error = feed.get().findViewById(R.id.error_layout);
        waitFor("publication error", () -> error.getVisibility() == View.VISIBLE);

        server();
        // After the server is back, a pause and resume is enough for the feed to load the
        // publication and show issue-2's articles.
        feed.pause().resume();
        VerticalListViewPager pager = (VerticalListViewPager) feed.get().findViewById(R.id.verticalListViewPager);
        waitFor("issue-2 articles", () -> pager.getCenterView() != null
                && ArticleGroupViewListAdapter.getSelectedArticleView("a203", pager.getCenterView()) != null);
    }

    private static MainActivity showIssueList() {
        // MainActivity is built directly, without the splash. The issue_group_view action then
        // shows the "daily" publication's issues.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("pubId", "daily");
        params.put("headerText", "All issues");
        ActionManager.handleAction(main, new Action("issue_group_view", params), 2);
        return main;
    }

    private static ArticleGroupActivity openToc(String issueId, String articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleGroupActivity.class)
                .putExtra("pubId", "daily").putExtra("issueId", issueId);
        if (articleId != null) {
            intent.putExtra("articleId", articleId);
        }
        return Robolectric.buildActivity(ArticleGroupActivity.class, intent).setup().get();
    }

    /** The TOC cell that shows the article, if one is laid out. */
    private static View card(Activity activity, String articleId) {
        // Returns null while no laid-out cell shows that article, which is what the waits poll
        // for.
        return ArticleGroupViewListAdapter.getSelectedArticleView(articleId, (ViewGroup) activity.getWindow().getDecorView());
    }

    private static String selectedArticle(SingleIssuePageScrollerView pager) {
        // Maps the pager's selected page index back to its article id.
        return pager.getArticleIdForIndex(pager.getArticleViewPager().getSelectedPageIndex());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger drag straight up or down at the middle of the screen, 10 px a frame. */
    private static void drag(View root, int fromY, int toY) {
        // For example, drag(root, 400, 340) sends a down at 400, moves at 390, 380, …, 340 (six
        // moves, 10 ms apart, each followed by a frame), then an up at 340. If fromY equals toY,
        // no move is sent.
        long time = SystemClock.uptimeMillis();
        int x = root.getWidth() / 2;
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        int step = toY < fromY ? -10 : 10;
        for (int y = fromY + step; step < 0 ? y >= toY : y <= toY; y += step) {
            time += 10;
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            idleFrame();
        }
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, toY, 0));
    }
}

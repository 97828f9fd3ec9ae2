package com.calnoria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.calnoria.AppTest;
import com.calnoria.core.pagescroller.single.SingleIssuePageScrollerView;
import com.calnoria.core.toc.singleissue.grid.ArticleGroupActivity;
import com.calnoria.core.toc.singleissue.grid.SingleIssueArticleActivity;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.config.Action;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.ArticleView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Reading an issue's articles in the page scroller, the links inside an
 * article, sharing, the internal browser and the web-page screen. No JS runs under Robolectric, so
 * the integration page's events (event://...) are sent to the article web view's client as the
 * page would send them.
 */
public class ArticleReadingTest extends AppTest {

    /**
     * Prefix of the javascript: URL that renders an article; renderedScript waits for a last
     * loaded URL that starts with it, and the article's JSON follows it, beginning with its type
     * and title.
     */
    private static final String RENDER_PAGE = "javascript:app.event.trigger('renderPage', {'json':";

    @Test
    public void articlePageReachesWebViewAndSwipeShowsNextArticle() throws IOException {
        // The server must run before the configuration is loaded, since the app's endpoint points
        // at its port; server() keeps a server already serving the sample folder.
        server();
        ArticleGroupActivity activity = openIssue("a102");
        ArticleViewPager pager = pager(activity);
        ArticleView page = pager.getSelectedPageView();
        assertEquals("a102", page.getCurrentDataSourceItem().getArticleId());
        // The integration page is loaded from a copy in the app's files dir under offline/config,
        // not from the server, and the next line checks that the copy exists.
        assertEquals("file://" + activity.getFilesDir().getAbsolutePath() + "/offline/config/integration/index.html",
                page.getWebView().getIntegrationUrl());
        assertTrue(new File(activity.getFilesDir(), "offline/config/integration/index.html").isFile());

        String script = renderedScript(page);
        assertTrue(script, script.startsWith(RENDER_PAGE + "{\"type\":\"article\",\"title\":\"Council votes on new budget\""));
        // The script passes the server's /assets/ URL as the asset base, which is why the
        // stylesheet request below is made against that path.
        assertTrue(script, script.contains("'assetsBaseUrl':'" + server().baseUrl() + "/assets/'"));
        // the page reports it is rendered: the loading overlay goes and the article shows
        String contextHash = page.getCurrentDataSourceItem().getContextHash();
        assertTrue(script.contains("'contextHash':'" + contextHash + "'"));
        // readyForDisplay must carry the same contextHash as the rendered script; the event is a
        // URL-encoded JSON array of name then params, the same form storageEvent builds.
        client(page).shouldOverrideUrlLoading(page.getWebView(), "event://" + Uri.encode("[\"readyForDisplay\",{\"contextHash\":\"" + contextHash + "\"}]"));
        waitFor("loading overlay gone", () -> page.getWebView().getLoadingArticleView().getVisibility() != View.VISIBLE);
        // the page's stylesheet is served from the article's stored assets
        WebResourceResponse css = client(page).shouldInterceptRequest(page.getWebView(), server().baseUrl() + "/assets/css/article.css");
        assertNotNull(css);
        assertSameText(Paths.get("stubs/content/assets/css/article.css"), css);

        swipeLeft(pager);
        ArticleView next = pager.getSelectedPageView();
        // After the swipe the pager is expected on index 2, showing a103, and that page renders
        // its own article script.
        assertEquals(2, pager.getSelectedPageIndex());
        assertEquals("a103", next.getCurrentDataSourceItem().getArticleId());
        assertTrue(renderedScript(next).contains("\"title\":\"Autumn concerts at the old theatre\""));
    }

    @Test
    public void failedArticleShowsErrorPageAndRefreshLoadsIt() throws IOException {
        // Works on a temporary copy so that deleting a102.json leaves stubs/content alone;
        // serverWith restarts the server because the folder differs from the one being served.
        Path content = contentCopy();
        Path article = content.resolve("articles/a102.json");
        // The article's bytes are kept so the same file can be written back before the refresh.
        byte[] json = Files.readAllBytes(article);
        Files.delete(article);
        serverWith(content.toFile());
        try {
            ArticleGroupActivity activity = openIssue("a102");
            ArticleView page = pager(activity).getSelectedPageView();
            waitFor("error page", page::isArticleError);
            // With its JSON unavailable, the error page still shows the article's title.
            assertEquals("Council votes on new budget", ((TextView) page.findViewById(R.id.mainText)).getText().toString());

            // Writing the file back into the folder the running server serves lets the refresh
            // succeed without restarting the server.
            Files.write(article, json);
            page.findViewById(R.id.refreshButton).performClick();
            assertTrue(renderedScript(page).contains("\"title\":\"Council votes on new budget\""));
            assertFalse(page.isArticleError());
        } finally {
            // Switches back to stubs/content even when an assertion failed, so the next test does
            // not get the copy without a102.
            server();
        }
    }

    @Test
    public void articleLinksGoToBrowserRelatedArticleVideoAndSystem() throws IOException {
        server();
        ArticleGroupActivity activity = openIssue("a102");
        ArticleView page = pager(activity).getSelectedPageView();
        WebViewClient client = client(page);

        // An ordinary http link is handled (true) and opens the internal browser; REFERER_INFO is
        // a serializable map whose articleId names the article that held the link.
        assertTrue(client.shouldOverrideUrlLoading(page.getWebView(), "http://calnoria.example/more"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://calnoria.example/more", browser.getStringExtra(InternalBrowserActivity.URL_TO_LOAD));
        assertEquals("a102", ((Map<?, ?>) browser.getSerializableExtra(InternalBrowserActivity.REFERER_INFO)).get("articleId"));

        assertTrue(client.shouldOverrideUrlLoading(page.getWebView(), "calnoriareader://open/video/url?url=" + Uri.encode("http://calnoria.example/v.mp4")));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("http://calnoria.example/v.mp4", video.getDataString());

        // A mailto link is passed on with its URL unchanged as the intent data.
        assertTrue(client.shouldOverrideUrlLoading(page.getWebView(), "mailto:desk@calnoria.example"));
        assertEquals("mailto:desk@calnoria.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // The externalBrowser event is not asserted as handled; only the VIEW intent carrying its
        // url is checked.
        client.shouldOverrideUrlLoading(page.getWebView(), "event://" + Uri.encode("[\"externalBrowser\",{\"url\":\"http://calnoria.example/shop\"}]"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://calnoria.example/shop", external.getDataString());

        // The article id follows open/article/ and the title query becomes the title extra; the
        // intent is then built into an activity to check it renders that article.
        assertTrue(client.shouldOverrideUrlLoading(page.getWebView(), "calnoriareader://open/article/a202?title=Sport"));
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleIssueArticleActivity.class.getName(), related.getComponent().getClassName());
        assertEquals("Sport", related.getStringExtra("title"));
        SingleIssueArticleActivity single = Robolectric.buildActivity(SingleIssueArticleActivity.class, related).setup().get();
        ArticleView relatedPage = find(single.getWindow().getDecorView(), SingleIssuePageScrollerView.class)
                .getArticleViewPager().getSelectedPageView();
        assertTrue(renderedScript(relatedPage).contains("\"title\":\"Local team wins the cup\""));
    }

    @Test
    public void sharingLinkOpensChooserWithShareUrlAndTitle() throws IOException {
        server();
        ArticleGroupActivity activity = openIssue("a102");
        ArticleView page = pager(activity).getSelectedPageView();
        // The chooser lists only apps resolved for ACTION_SEND with text/plain, so a target must
        // be registered before sharing.
        installShareTarget(NOTES);
        client(page).shouldOverrideUrlLoading(page.getWebView(), "calnoriareader://open/sharing");
        String text = shared(activity, NOTES).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is expected to hold both the article's title and its share URL.
        assertTrue(text, text.contains("Council votes on new budget") && text.contains("http://calnoria.example/daily/a102"));

        // A mail app gets the same text, with the title as its subject.
        installShareTarget(MAIL);
        // The chooser now lists both registered apps; picking the mail one must give the same text
        // and add the title as the subject.
        client(page).shouldOverrideUrlLoading(page.getWebView(), "calnoriareader://open/sharing");
        Intent mail = shared(activity, MAIL);
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Council votes on new budget", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void internalBrowserLoadsUrlOrHtmlAndItsButtonsWork() {
        // A bare Activity serves as the launcher: startInternalBrowser only records the start, and
        // startNext builds the recorded intent into the browser activity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> referer = new HashMap<>();
        referer.put("referer", "article");
        ActionManager.startInternalBrowser(server().baseUrl() + "/assets/about.html", from, referer);
        InternalBrowserActivity browser = startNext(from, InternalBrowserActivity.class);
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals(server().baseUrl() + "/assets/about.html", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // The referer map reaches the page as a JSON header, and the device-info header is JSON
        // that names the OS.
        assertEquals("{\"referer\":\"article\"}", headers.get("ivy-referer-info"));
        assertTrue(headers.get("ivy-device-info").contains("\"os\":\"android\""));
        // The sub heading shows the loaded URL without its scheme.
        assertEquals("localhost:8089/assets/about.html", ((TextView) browser.findViewById(R.id.sub_heading_tv)).getText().toString());

        // Two history entries give the back button somewhere to go; the asserts below check that
        // each button made exactly one call on the web view.
        shadowOf(webView).pushEntryToHistory(server().baseUrl() + "/assets/about.html");
        shadowOf(webView).pushEntryToHistory(server().baseUrl() + "/assets/account.html");
        browser.findViewById(R.id.browse_back).performClick();
        browser.findViewById(R.id.browse_forward).performClick();
        browser.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        installShareTarget(NOTES);
        browser.findViewById(R.id.share).performClick();
        String text = shared(browser, NOTES).getStringExtra(Intent.EXTRA_TEXT);
        // The browser shares the URL the web view currently shows.
        assertTrue(text, text.contains(webView.getUrl()));

        browser.findViewById(R.id.close).performClick();
        assertTrue(browser.isFinishing());

        // The overload taking HTML and a base URL loads the markup with loadDataWithBaseURL
        // instead of loading a URL, so relative links resolve against /assets/.
        ActionManager.startInternalBrowser("<p>Terms</p>", server().baseUrl() + "/assets/", from);
        InternalBrowserActivity terms = startNext(from, InternalBrowserActivity.class);
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
        assertEquals("<p>Terms</p>", html.data);
        assertEquals(server().baseUrl() + "/assets/", html.baseUrl);
    }

    @Test
    public void browserPageKeepsValuesInItsStorage() throws JSONException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActionManager.startInternalBrowser("<p>Terms</p>", server().baseUrl() + "/assets/", from);
        WebView webView = startNext(from, InternalBrowserActivity.class).findViewById(R.id.webView);

        // A put answers through the request's doneEvent: its function name, its event name and an
        // empty result object.
        assertEquals("javascript:app.done('storagePut', {})",
                storageEvent(webView, "storagePut", "reader", new JSONObject().put("mode", "dark")));
        // A get for the same storage and key answers with the stored JSON as value.
        assertEquals("javascript:app.done('storageGet', {'value':{\"mode\":\"dark\"}})",
                storageEvent(webView, "storageGet", "reader", null));
        // A storage name that is no file name is refused, and the page goes on.
        assertTrue(storageEvent(webView, "storageGet", "reader/old", null).startsWith("javascript:console.log('Invalid request: "));
    }

    @Test
    public void webPageScreenShowsItsUrlWithNavigationBar() {
        server();
        // The configuration is loaded before MainActivity starts so the webpage action can be
        // handled.
        loadConfiguration();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("url", server().baseUrl() + "/assets/about.html");
        params.put("headerText", "About");
        params.put("navigation", "true");
        ActionManager.handleAction(main, new Action("webpage", params), 6);
        // The screen change is not immediate, so the test waits until the main frame holds a
        // WebPageFragment.
        waitFor("web page", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof WebPageFragment);

        View screen = main.getSupportFragmentManager().findFragmentById(R.id.main_frame).getView();
        assertEquals(server().baseUrl() + "/assets/about.html", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("About", ((TextView) screen.findViewById(R.id.topbar_header)).getText().toString());
        // The navigation parameter "true" is what makes the bottom bar visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomBar).getVisibility());
    }

    /** Opens the issue's table of contents the way the app does, with an article to open at once. */
    private static ArticleGroupActivity openIssue(String articleId) {
        // Blocks until the configuration is loaded so the activity starts with it available.
        loadConfiguration();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleGroupActivity.class)
                .putExtra("pubId", "daily").putExtra("issueId", "issue-1").putExtra("articleId", articleId);
        ArticleGroupActivity activity = Robolectric.buildActivity(ArticleGroupActivity.class, intent).setup().get();
        // The selected page may be null or still another article until the pager reaches the
        // requested one.
        waitFor("article " + articleId + " opened", () -> {
            ArticleView page = pager(activity).getSelectedPageView();
            return page != null && articleId.equals(page.getCurrentDataSourceItem().getArticleId());
        });
        return activity;
    }

    /**
     * Package names of the share targets; the mail one is what the sharing code answers by adding
     * a subject, as the sharing test expects.
     */
    private static final String NOTES = "com.example.notes";
    private static final String MAIL = "com.google.android.gm";

    /** An app on the device that takes shared plain text. */
    private static void installShareTarget(String packageName) {
        // The chooser's items are these ResolveInfo objects, so shared can match them by
        // activityInfo.packageName; the application info carries the same package.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".ShareActivity";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }

    /** Picks the given app in the share chooser and returns what it was sent. */
    private static Intent shared(Activity activity, String packageName) {
        // The latest dialog is the chooser that the share action opened; its resolver_grid adapter
        // holds the registered ResolveInfo items.
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertNotNull(chooser);
        GridView apps = chooser.findViewById(R.id.resolver_grid);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (packageName.equals(((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName)) {
                // Clicking the matching item starts the send intent aimed at that app, which
                // getNextStartedActivity then returns.
                apps.performItemClick(null, i, i);
            }
        }
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(packageName, send.getComponent().getPackageName());
        return send;
    }

    /** A page's request to its storage, key "settings", as the page sends it; returns the answer. */
    private static String storageEvent(WebView webView, String name, String storage, Object value) throws JSONException {
        // With org.json, putting a null value removes the key, so a get request is sent without
        // any value field.
        JSONObject params = new JSONObject().put("storage", storage).put("key", "settings").put("value", value)
                .put("doneEvent", new JSONObject().put("function", "app.done").put("event", name))
                .put("failEvent", new JSONObject().put("function", "app.fail").put("event", name));
        // The request reaches the client installed on the web view, as from the page; the answer
        // comes back as a loaded javascript: URL, so the last loaded URL is returned.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "event://" + Uri.encode(new JSONArray().put(name).put(params).toString()));
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void loadConfiguration() {
        // timeout turns a server that never answers into a failure after 20 seconds, instead of
        // toBlocking().first() waiting forever.
        ServiceFactory.getConfigService().getConfiguration().timeout(20, TimeUnit.SECONDS).toBlocking().first();
    }

    private static ArticleViewPager pager(Activity activity) {
        // The pager belongs to the first SingleIssuePageScrollerView found in the activity's view
        // tree.
        return find(activity.getWindow().getDecorView(), SingleIssuePageScrollerView.class).getArticleViewPager();
    }

    private static WebViewClient client(ArticleView page) {
        return shadowOf(page.getWebView()).getWebViewClient();
    }

    /** The integration page reports it has loaded; then the script of the page's article is run. */
    private static String renderedScript(ArticleView page) {
        // The article's script is only run after integrationLoaded, so each call replays it; after
        // a refresh this yields the newly rendered script.
        client(page).shouldOverrideUrlLoading(page.getWebView(), "event://" + Uri.encode("[\"integrationLoaded\",{}]"));
        // String.valueOf turns a missing last URL into "null", which never matches, so waitFor
        // keeps polling.
        waitFor("renderPage", () -> String.valueOf(shadowOf(page.getWebView()).getLastLoadedUrl()).startsWith(RENDER_PAGE));
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    private static void swipeLeft(ArticleViewPager pager) {
        // All events share one down time; the moves go from x 280 down to 20 in steps of 20,
        // fourteen moves, a drag of 280 pixels to the left from x 300.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int x = 280; x >= 20; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 200, 0));
        // Waits until the snap animation ends so the selected page and index are final.
        waitFor("swipe to settle", () -> !pager.isSnapAnimatingToPage());
    }

    private static void assertSameText(Path expected, WebResourceResponse response) throws IOException {
        // The buffer is sized from the expected file, and only the bytes that read returned are
        // compared.
        byte[] actual = new byte[(int) Files.size(expected)];
        int read = response.getData().read(actual);
        assertEquals(new String(Files.readAllBytes(expected), StandardCharsets.UTF_8), new String(actual, 0, read, StandardCharsets.UTF_8));
    }
}

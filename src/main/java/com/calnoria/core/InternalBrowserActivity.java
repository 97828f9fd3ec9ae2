/*
 * Shows a web page inside the app in a WebView, loaded either from a URL passed in the launching
 * Intent (with referer and device maps sent as JSON request headers) or from static HTML with a
 * base URL. onCreate wires the views, installs a WebViewClient that decides per URL whether the
 * WebView loads it and swaps between page, progress and error views, then loads the content and
 * fills the top bar. The back and forward buttons are enabled or disabled on each progress update
 * from the chrome client. A connectivity receiver is registered in onResume and unregistered in
 * onPause, and it reloads the content when the network comes back. WebViewEventManager reads the
 * referer map through getRefererInfo.
 */
package com.calnoria.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnoria.core.common.utils.NetworkUtils;
import com.calnoria.core.common.utils.ShareHelper;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.pagescroller.WebViewNativeBridge;
import com.calnoria.services.factories.ServiceFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InternalBrowserActivity extends Activity implements WebViewEventManager.WebViewContext {

    public static final String ACTION_TAG = "internal_browser";
    /**
     * Keys of Intent extras read in onCreate and initHeading; SHOW_BOTTOM_BAR and
     * SHOW_URL_IN_TOPBAR default to true when absent, and URL_TO_LOAD wins over HTML and BASEURL
     * when both are present.
     */
    public static final String HTML = "HTML";
    public static final String BASEURL = "BASEURL";
    public static final String REFERER_INFO = "REFERER_INFO";
    public static final String SHOW_BOTTOM_BAR = "SHOW_BOTTOM_BAR";
    public static final String SHOW_URL_IN_TOPBAR = "SHOW_URL_IN_TOPBAR";
    public static final String URL_TO_LOAD = "URL_TO_LOAD";
    public static final String HEADING = "HEADING";
    private WebView webView;
    private ImageButton forward;
    private ImageButton back;
    private ImageButton refresh;
    /**
     * Starts empty so header building and getRefererInfo have a map even without a REFERER_INFO
     * extra; onCreate replaces it only when that extra is a HashMap.
     */
    private HashMap<String, String> refererInfo = new HashMap<String, String>();
    private View bottomBar;
    private TextView heading;
    private TextView urlTextView;
    private View errorView;
    /**
     * Set only for pages opened from URL_TO_LOAD; null means static HTML is shown, which the
     * connectivity receiver and initHeading use to decide what to reload or display.
     */
    private String originalUrl;
    /**
     * Kept with staticBaseUrl so static content can be loaded again after the network returns,
     * since reload has no URL to fetch for it.
     */
    private String staticHtml;
    private String staticBaseUrl;
    private ProgressBar progressBar;

    private final NetworkUtils networkUtils = new NetworkUtils();

    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The default of false means a broadcast without this extra counts as the network
            // being restored.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            boolean networkRestored = !noConnectivity;

            // When the network returns, a page opened from a URL, or a page navigated to from
            // static HTML, is reloaded. Static HTML that is still the first page is loaded again
            // from the saved copy, because it has no URL to reload.
            if (networkRestored && (originalUrl != null || webView.canGoBack())) {
                webView.reload();
            } else if (networkRestored) {
                webView.loadDataWithBaseURL(staticBaseUrl, staticHtml, null, "utf-8", null);
            }
        }
    };

    /**
     * History changes as a page loads, so the back and forward buttons are re-evaluated on every
     * progress step.
     */
    private final WebChromeClient chromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int progress) {
            setEnabledStateToNavButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.internal_browser_activity);
        // setContentView must come before findViewsById, and findViewsById before the settings and
        // listener setup, which dereference the view fields.
        setOrientation();
        findViewsById();
        initWebViewSettings();
        initOnclickListseners();
        initCloseButton();

        // The instanceof check keeps a missing or differently typed extra from replacing the empty
        // default map.
        if (getIntent().getSerializableExtra(REFERER_INFO) instanceof HashMap) {
            refererInfo = (HashMap<String, String>) getIntent().getSerializableExtra(REFERER_INFO);
        }

        boolean showBottomBar = getIntent().getBooleanExtra(SHOW_BOTTOM_BAR, true);
        boolean showUrlInTopbar = getIntent().getBooleanExtra(SHOW_URL_IN_TOPBAR, true);
        if (showBottomBar) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // The extra headers are passed only with this first loadUrl call.
        if (getIntent().hasExtra(URL_TO_LOAD)) {
            Map<String, String> headers = new HashMap<String, String>();
            addMapToHeaders("ivy-referer-info", headers, refererInfo);
            addMapToHeaders("ivy-device-info", headers, ServiceFactory.getDeviceInfo().getMap());
            originalUrl = getIntent().getStringExtra(URL_TO_LOAD);
            webView.loadUrl(originalUrl, headers);
        } else {
            staticHtml = getIntent().getStringExtra(HTML);
            staticBaseUrl = getIntent().getStringExtra(BASEURL);
            webView.loadDataWithBaseURL(staticBaseUrl, staticHtml, null, "utf-8", null);
        }
        // Runs after the load branch because it reads originalUrl set above.
        initHeading(showUrlInTopbar);
    }

    /**
     * A map holding key a with value 1 becomes the header value {"a":"1"}; a null map adds no
     * header at all.
     */
    private void addMapToHeaders(String fieldName, Map<String, String> headers, Map<String, String> map) {
        if (map != null) {
            headers.put(fieldName, new JSONObject(map).toString());
        }
    }

    private void setOrientation() {
        // Tablets are held in sensor landscape; otherwise no orientation is requested here.
        if (TabletUtils.shouldUseTabletFeatures(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public void shareClick(View view) {

        // Html.fromHtml followed by toString turns the two paragraphs, the first empty, into plain
        // text carrying only the page URL.
        String emailBody = Html.fromHtml(String.format("<p> %s </p><br /><p> %s </p>", "", (webView.getUrl()))).toString();
        String twitterBody = webView.getTitle() + ": " + webView.getUrl();
        String facebookBody = webView.getUrl();

        ShareHelper shareHelp = new ShareHelper(this, webView.getTitle(), emailBody, twitterBody, facebookBody, new ShareHelper.OnSharedListener() {

            @Override
            public void onShared(String sharedMedium) {

            }
        });
        shareHelp.share();


    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver listens only between onResume and onPause, so network-restored reloads
        // happen only while the activity is in the foreground.
        webView.onPause();
        networkUtils.stopListeningForNetworkChanges(this, mConnReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        networkUtils.startListeningForNetworkChanges(this, mConnReceiver);
    }

    private void initHeading(boolean showUrlInTopbar) {
        heading = (TextView) findViewById(R.id.heading_tv);
        urlTextView = (TextView) findViewById(R.id.sub_heading_tv);
        // Stays as the loading text until onPageFinished sets the title or host.
        heading.setText(getString(R.string.loading));
        if (showUrlInTopbar) {
            if (originalUrl != null) {
                // The URL text comes from originalUrl, else the BASEURL extra, else is left empty.
                urlTextView.setText(getStrippedUrl(originalUrl));
            } else if (getIntent().getStringExtra(BASEURL) != null) {
                urlTextView.setText(getStrippedUrl(getIntent().getStringExtra(BASEURL)));
            } else {
                urlTextView.setText("");
            }
            urlTextView.setVisibility(View.VISIBLE);
        } else {
            urlTextView.setVisibility(View.GONE);
        }
    }

    private String getStrippedUrl(String urlToStrip) {
        return urlToStrip.replace("http://www.", "").replace("http://", "").replace("https://www.", "").replace("https://", "");
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes with the same slide-out animation as the
        // close button only when there is nothing to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
        }
    }


    private void initCloseButton() {
        ImageButton close = (ImageButton) findViewById(R.id.close);
        close.setOnClickListener(closeClick);
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("InternalBrowserActivity", "shouldOverrideUrlLoading: " + url);
                boolean shouldLoad;

                // This one login-success URL is swapped for originalUrl, returning to the starting
                // page.
                if (url.equals("http://disqus.com/next/login-success/")) {
                    view.loadUrl(originalUrl);
                    shouldLoad = true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    shouldLoad = false;
                } else if (url.startsWith("event:")) {
                    // event: links are handed to WebViewEventManager with this activity as
                    // context, which supplies the referer map.
                    WebViewEventManager.handleEventUrl(InternalBrowserActivity.this, view, url);
                    shouldLoad = true;
                } else {
                    //Non HTTP link clicked
                    if (WebViewNativeBridge.isOpenSharing(url)) {
                        // A sharing link opens the share dialog and then still falls through to
                        // the ACTION_VIEW attempt below.
                        shareClick(view);
                    }

                    try {
                        // Other schemes go to whichever app handles them and the browser closes;
                        // if starting the activity throws, the browser stays open on its current
                        // page.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {

                    }
                    shouldLoad = true;
                }
                return shouldLoad;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Steps back off the failing page; the webView is then hidden behind the error
                // layout either way.
                view.goBack();
                if (isNetworkError(errorCode)) {
                    showNoNetworkView();
                } else {
                    showErrorView();
                }
            }

            private boolean isNetworkError(int errorCode) {
                // ERROR_CONNECT and ERROR_HOST_LOOKUP plus ERROR_TIMEOUT count as loss of network and
                // show the offline message; every other code shows the general error message.
                return errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Connectivity is checked at every page start, so an offline start shows the
                // no-network view and leaves the URL text unchanged.
                if (!NetworkUtils.isOnline(getApplicationContext())) {
                    showNoNetworkView();
                } else {
                    setupForPageLoad();
                    urlTextView.setText(getStrippedUrl(url));
                }

            }

            private void showNoNetworkView() {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.error_layout_header)).setText(R.string.error_view_main);
                ((TextView) findViewById(R.id.error_layout_description)).setText(R.string.error_view_sub);
                // The refresh button in the error layout reloads; the next online onPageStarted
                // hides the error view again through setupForPageLoad.
                errorView.findViewById(R.id.error_layout_refresh_button).setOnClickListener(refreshClick);
            }

            private void showErrorView() {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.error_layout_header)).setText(R.string.error_view_main_general);
                ((TextView) findViewById(R.id.error_layout_description)).setText(R.string.error_view_sub_general);
                errorView.findViewById(R.id.error_layout_refresh_button).setOnClickListener(refreshClick);
            }

            private void setupForPageLoad() {
                progressBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the button's layout space while loading; onPageFinished shows it
                // again.
                refresh.setVisibility(View.INVISIBLE);
                heading.setText(getString(R.string.loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                refresh.setVisibility(View.VISIBLE);
                // The heading falls back from the page title to the URL's host to empty text, so a
                // URL such as about:blank, whose host is null, leaves the heading blank.
                if (webView.getTitle() != null && !webView.getTitle().equals("")) {
                    heading.setText(webView.getTitle());
                } else {
                    Uri uri = Uri.parse(url);
                    String hostname = uri.getHost();
                    if (hostname != null) {
                        heading.setText(hostname);
                    } else {
                        heading.setText("");
                    }
                }

            }
        };
    }

    private OnClickListener forwardClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The check makes a tap a no-op when there is no forward history.
            if (webView.canGoForward()) {
                webView.goForward();
            }
        }
    };

    private OnClickListener closeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_bottom);
        }
    };

    private OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    };

    private OnClickListener refreshClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used both by the bottom bar and by the error layout's refresh button, which
            // showNoNetworkView and showErrorView attach.
            webView.reload();
        }
    };

    private void initOnclickListseners() {
        forward.setOnClickListener(forwardClick);
        back.setOnClickListener(backClick);
        refresh.setOnClickListener(refreshClick);
    }

    /**
     * Called from the chrome client on every progress change, so the buttons follow the history as
     * pages load.
     */
    private void setEnabledStateToNavButtons() {
        if (webView.canGoBack()) {
            back.setEnabled(true);
        } else {
            back.setEnabled(false);
        }
        if (webView.canGoForward()) {
            forward.setEnabled(true);
        } else {
            forward.setEnabled(false);
        }
    }

    private void initWebViewSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        // Wide viewport with an initial scale of 100 percent, and zoom by gesture only since
        // on-screen zoom controls are hidden.
        webView.setInitialScale(100);
        // Both clients are attached here, before onCreate starts any load, so the first page
        // already goes through them.
        webView.setWebViewClient(getWebViewClient());
        webView.setWebChromeClient(chromeClient);
    }

    private void findViewsById() {
        webView = (WebView) findViewById(R.id.webView);
        bottomBar = findViewById(R.id.bottomBar);
        forward = (ImageButton) findViewById(R.id.browse_forward);
        back = (ImageButton) findViewById(R.id.browse_back);
        refresh = (ImageButton) findViewById(R.id.refresh);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorView = findViewById(R.id.error_layout);
    }

    @Override
    public Map<String, String> getRefererInfo() {
        return refererInfo;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity finishes its own teardown.
        webView.destroy();
        super.onDestroy();
    }
}

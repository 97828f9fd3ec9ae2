/*
 * Extends a scrolling WebView so it can load one article's integration URL and hold that page's
 * state: the URL, loaded and failed flags that callers set, and lists of loaded and failed
 * listeners that this class only stores and exposes. setupWebView must run first; it links the
 * page to its ArticleOverlayView, stores the extra render bound and applies JavaScript, DOM
 * storage and app cache settings. updateContinouslyForPeriod raises a flag for a number of
 * milliseconds, waiting for the loaded listeners when the page is not loaded yet. While the view
 * consumes touch, the scrolled-to-top and scrolled-to-bottom checks both report false and hardware
 * layers are dropped.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnoria.webviewpager.model.ArticleViewPage;

import java.util.ArrayList;

import no.velmetia.overscroll.OverscrollWebView;

public class ArticleWebView extends OverscrollWebView {

    public interface IntegrationUrlLoadedListener {
        void onIntegrationLoaded(WebView webView);
    }

    public interface IntegrationUrlFailedListener {
        void onIntegrationFailed(WebView webView);
    }

   /**
    * Sets both body and documentElement scrollTop to 0 when passed to loadUrl.
    */
   private static final String SCROLL_TO_TOP_JAVASCRIPT = "javascript:document.body.scrollTop = document.documentElement.scrollTop = 0;";
    private ArticleViewPage ivyArticle;
    private String integrationUrl;
    private boolean isLoadingJavaScriptPage;
    private boolean integrationUrlIsLoaded = false;
    /**
     * Pixels added below the rect returned by getGlobalVisibleRect.
     */
    private float topMostRenderBounds;
    /**
     * Set by setWebViewConsumeTouch and cleared only by resetView.
     */
    private boolean shouldWebViewConsumeTouch = false;
    private ArticleOverlayView loadingArticleView;
    /**
     * True from startUpdateRunnable until continousUpdateFinishedAnimationRunnable runs.
     */
    private boolean needsContinouslUpdateAnimation;
    private Runnable continousUpdateFinishedAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            needsContinouslUpdateAnimation = false;
        }
    };
    /**
     * This class never invokes these listeners; it adds, removes and clears them and exposes the
     * list through getIntegrationLoadeListeners.
     */
    private final ArrayList<IntegrationUrlLoadedListener> integrationLoadeListeners = new ArrayList<ArticleWebView.IntegrationUrlLoadedListener>();
    private final ArrayList<IntegrationUrlFailedListener> integrationFailedListeners = new ArrayList<ArticleWebView.IntegrationUrlFailedListener>();
    private boolean intgrationLoadFailedState;
    /**
     * Run by resetView after the scroll-to-top script; setClearPageScript may replace it or set it
     * to null to skip it.
     */
    private String clearPageScript = "javascript:app.event.trigger('clearPage', {});";

    public ArticleWebView(Context context) {
        super(context);
    }

    public ArticleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the view is used, since it installs the WebViewClient and the
     * settings.
     */
    public void setupWebView(WebViewClient webViewClient, float topMostRenderBounds, ArticleOverlayView loadingArticleView) {
        this.loadingArticleView = loadingArticleView;
        setTopMostRenderBounds(topMostRenderBounds);
        initWebViewSettings(webViewClient);
    }

    /**
     * Always returns true, whatever the superclass returns; with a parent the rect spans scrollX
     * to scrollX + width and its bottom is pushed down, e.g. width 1080, scrollX 0, bottom 1500
     * and bound 200 give left 0, right 1080, bottom 1700, with globalOffset.x set to 0.
     */
    @SuppressLint("Override")
    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {

        // widen the visible rect to the full scrolled width and extend it below by the top render bounds
        super.getGlobalVisibleRect(r, globalOffset);

        if (getParent() != null) {
            r.left = getScrollX();
            r.right = getWidth() + getScrollX();
            r.bottom = (int) (r.bottom + getTopmostRenderbound());

            if (globalOffset != null) {
                globalOffset.x = 0;
            }
        }
        return true;
    }

    private void setTopMostRenderBounds(float topMostRenderBounds) {
        this.topMostRenderBounds = topMostRenderBounds;
    }

    public boolean isIntegrationUrlIsLoaded() {
        return integrationUrlIsLoaded;
    }

    public ArticleViewPage getIvyArticle() {
        return ivyArticle;
    }

    @SuppressLint("NewApi")
    @TargetApi(16)
    public ArticleOverlayView getLoadingArticleView() {
        return loadingArticleView;
    }

    public void setIntegrationUrlIsLoaded(boolean integrationUrlIsLoaded) {
        this.integrationUrlIsLoaded = integrationUrlIsLoaded;
    }

    public boolean shouldWebViewConsumeTouch() {
        return shouldWebViewConsumeTouch;
    }

    /**
     * App cache is stored in the application cache directory with a 100 * 1024 * 1024 =
     * 104,857,600 byte cap; wide viewport with overview mode fits the page width to the view.
     */
    private void initWebViewSettings(WebViewClient webViewClient) {
        getSettings().setAppCacheEnabled(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setWebViewClient(webViewClient);
        setPersistentDrawingCache(PERSISTENT_SCROLLING_CACHE | PERSISTENT_ANIMATION_CACHE);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        final String appCachePath = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        getSettings().setAppCachePath(appCachePath);
        getSettings().setAppCacheMaxSize(100L * 1024L * 1024L);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
    }

    public void setCacheMode(int cacheMode) {
        getSettings().setCacheMode(cacheMode);
    }


    /**
     * Scrolls the page to the top, runs the clear-page script if one is set, clears the drawn
     * content and stops consuming touch; the URL, loaded flag and listeners are left unchanged.
     */
    public void resetView() {
        loadUrl(SCROLL_TO_TOP_JAVASCRIPT);
        if (clearPageScript != null) {
            loadUrl(clearPageScript);
        }
        clearView();
        shouldWebViewConsumeTouch = false;
    }

    private float getTopmostRenderbound() {
        return topMostRenderBounds;
    }

    /**
     * Loads immediately; the loaded and failed flags are not reset here.
     */
    public void setIntegrationUrl(String integrationUrl) {
        this.integrationUrl = integrationUrl;
        loadUrl(integrationUrl);
    }

    /**
     * updates the web view for {@param time} milliseconds
     *
     * @param time time in millis
     */
    public void updateContinouslyForPeriod(final long time) {
        if (integrationUrlIsLoaded) {
            startUpdateRunnable(time);
        } else {
            integrationLoadeListeners.add(new IntegrationUrlLoadedListener() {
                @Override
                public void onIntegrationLoaded(WebView webView) {
                    startUpdateRunnable(time);
                }
            });
        }
    }

    private void startUpdateRunnable(final long time) {
        needsContinouslUpdateAnimation = true;
        postDelayed(continousUpdateFinishedAnimationRunnable, time);
    }

    public boolean needsContinouslUpdateAnimation() {
        return needsContinouslUpdateAnimation;
    }

    public void setArticlePage(ArticleViewPage page) {
        this.ivyArticle = page;
    }

    public String getIntegrationUrl() {
        return integrationUrl;
    }

    public boolean isLoadingJavaScriptPage() {
        return isLoadingJavaScriptPage;
    }

    /**
     * Sets the flag read by isLoadingJavaScriptPage.
     */
    public void setLoadingArticlePage(boolean loadingJavaScriptPage) {
        this.isLoadingJavaScriptPage = loadingJavaScriptPage;
    }

    /**
     * Enabling drops the layer type to none; disabling leaves whatever layer type is set.
     */
    @TargetApi(14)
    public void setWebViewConsumeTouch(boolean shouldWebViewConsumeTouch) {
        this.shouldWebViewConsumeTouch = shouldWebViewConsumeTouch;
        if (shouldWebViewConsumeTouch) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    public ArrayList<IntegrationUrlLoadedListener> getIntegrationLoadeListeners() {
        return integrationLoadeListeners;
    }

    public void addIntegrationLoadeListener(IntegrationUrlLoadedListener listener) {
        this.integrationLoadeListeners.add(listener);
    }

    public void removeIntegrationLoadeListener(IntegrationUrlLoadedListener listener) {
        integrationLoadeListeners.remove(listener);
    }

    public ArrayList<IntegrationUrlFailedListener> getIntegrationFailedListeners() {
        return integrationFailedListeners;
    }

    public void addIntegrationFailedListener(IntegrationUrlFailedListener listener) {
        this.integrationFailedListeners.add(listener);
    }

    public void removeIntegrationFailedListener(IntegrationUrlFailedListener listener) {
        this.integrationFailedListeners.remove(listener);
    }

    public void setIntgrationLoadFailedState(boolean intgrationLoadFailedState) {
        this.intgrationLoadFailedState = intgrationLoadFailedState;
    }

    public boolean isIntgrationLoadFailedState() {
        return intgrationLoadFailedState;
    }

    /**
     * Clears the failed flag before reloading the stored URL.
     */
    public void reloadIntegration() {
        setIntgrationLoadFailedState(false);
        loadUrl(integrationUrl);
    }

    /**
     * Half the gap between screen width and view width, e.g. 1080 and 900 give 90.
     */
    public int getMarginLeft() {
        return (getResources().getDisplayMetrics().widthPixels - getWidth()) / 2;
    }

    /**
     * Only the loaded listeners are cleared; the failed listeners stay in their list.
     */
    @Override
    public void destroy() {
        integrationLoadeListeners.clear();
        super.destroy();
    }

    @Override
    public boolean isScrolledToTop() {
        // while the web view consumes touch, never report being at the top
        return shouldWebViewConsumeTouch ? false : super.isScrolledToTop();
    }

    @Override
    public boolean isScrolledToBottom() {
        // while the web view consumes touch, never report being at the bottom
        return shouldWebViewConsumeTouch ? false : super.isScrolledToBottom();
    }

    public void setClearPageScript(String script) {
        this.clearPageScript = script;
    }
}

/*
 * Shows one page of the article pager: a RelativeLayout that stacks an ArticleWebView under an
 * ArticleOverlayView, which carries the loading and error texts. init must run first, because it
 * creates both children that every other method uses; the parent pager is found on the first
 * layout. loadWebPage stores the article, then either shows its error state or sets the loading
 * text and passes the article to the web view. The article's JavaScript waits until the
 * integration page has loaded. The animateTo methods place the page during paging and return the x
 * position for the neighbouring page.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.calnoria.utils.LogUtil;
import com.calnoria.utils.SDKVersionHelper;
import com.calnoria.webviewpager.R;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleOverlayView;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;
import com.calnoria.webviewpager.model.ArticleViewPage;
import com.calnoria.webviewpager.model.ArticleViewPageError;

public class ArticleView extends RelativeLayout {

    /**
     * Used in milliseconds only to scale lerp: the animators here are seeked with
     * setCurrentPlayTime and never started.
     */
    protected static final int ANIM_DURATION = 5000;

    /**
     * Null until the first onLayout finds the parent pager.
     */
    ArticleViewPager parentPageController;

    public ArticleWebView webView;

    ArticleOverlayView loadingArticleView;

    /**
     * Read from getAppbarHeight during init and passed to the web view setup; it is zero in this
     * class.
     */
    float appbarHeight;
    /**
     * Set by setWebPageWithoutLoadingFromWeb and cleared by loadWebPage; reloadPageIfOffline acts
     * only while it is true.
     */
    boolean isWebpageOffline;

    int currentArticleIndex;
    private int articlesCount;

    private ArticleWebView.IntegrationUrlLoadedListener lastLoadedListener;

    private ArticleViewPage currentDataSourceItem;

    public ArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looks up the parent once. It throws if the direct parent is not an ArticleViewPager, so
        // this view must be added straight to the pager.
        if (parentPageController == null) {
            getIVYPageControllerView();
        }
    }

    public boolean shouldWebViewConsumeTouch(){
        return webView.shouldWebViewConsumeTouch();
    }

    private void getIVYPageControllerView() {
        if (getParent() instanceof ArticleViewPager) {
            parentPageController = (ArticleViewPager) getParent();
            // The overlay needs the pager as well; this works because init has already created the
            // overlay.
            loadingArticleView.setParentPageController(parentPageController);
        }
        else {
            throw new RuntimeException("IVYFoldView must have IVYPageControllerView as parent");
        }
    }

    public void loadWebPage(final ArticleViewPage article, int currentArticleIndex, int articlesCount) {
        this.currentArticleIndex = currentArticleIndex;
        this.articlesCount = articlesCount;

        currentDataSourceItem = article;
        // Clears any earlier error display before the new state is chosen.
        loadingArticleView.setRegularState();
        if (article.isErrorState()){
            LogUtil.error("ArticleView", "loadWebPage viewRef: " + Integer.toHexString(System.identityHashCode(this)));
            initErrorLoadingState(article);
        } else {
            setLoadingText(article, currentArticleIndex, articlesCount);
            // The listener captures this particular article, so a failure reported later shows
            // this article's name and error texts.
            webView.addIntegrationFailedListener(new ArticleWebView.IntegrationUrlFailedListener() {
                @Override
                public void onIntegrationFailed(WebView loadedView) {
                    initErrorLoadingState(article);
                }
            });
            loadArticle();
        }
        // Cleared on both branches, so a page that was set offline stops counting as offline even
        // when it lands in the error state.
        isWebpageOffline = false;
    }

    public void loadArticle() {
        // The overlay is shown and the web view reset before anything loads. Script is sent only
        // for articles marked for full download, and the loading flag is set before that.
        webView.setArticlePage(currentDataSourceItem);
        webView.getLoadingArticleView().showView();

        webView.resetView();
        if (currentDataSourceItem.isFullArticleDownload()){
            webView.setLoadingArticlePage(true);
            loadJavaScript(currentDataSourceItem.getJavaScriptPage());
        }
    }

    private void initErrorLoadingState(final ArticleViewPage item) {
        ArticleViewPageError error = item.getErrorState();
        // With no error object, the integration-failure texts are used and refresh is always
        // offered. With one, each null text falls back to the generic error string, and refresh
        // follows the error's own flag.
        if (error == null) {
            loadingArticleView.setMainText(getContext().getString(R.string.webviewpager_overlayview_error_integration_maintext, item.getName()));
            loadingArticleView.setSubText(getContext().getString(R.string.webviewpager_overlayview_error_integration_subtext));
            loadingArticleView.showRefresh(true);
        } else {
            if (error.getMainText() != null) {
                loadingArticleView.setMainText(error.getMainText());
            } else {
                loadingArticleView.setMainText(getContext().getString(R.string.webviewpager_overlayview_error_maintext, item.getName()));
            }
            if (error.getSubText() != null) {
                loadingArticleView.setSubText(error.getSubText());
            } else {
                loadingArticleView.setSubText(getContext().getString(R.string.webviewpager_overlayview_error_subtext));
            }
            loadingArticleView.showRefresh(error.isShowRefresh());
        }

        loadingArticleView.setErrorLoadingState();
        // The disappeared listener is called on failure too, so code waiting for loading to end is
        // not left waiting.
        loadingArticleView.callBackToLoadingDisappeardListener();
    }

    private void setLoadingText(final ArticleViewPage item, int currentArticleIndex, int articlesCount) {
        loadingArticleView.setMainText(item.getName());
        // Example: index 2 of 5 articles passes 3 and 5 to the subtext format. A single article
        // gets an empty subtext.
        if(articlesCount > 1) {
            loadingArticleView.setSubText(getContext().getString(R.string.webviewpager_overlayview_loading_subtext, currentArticleIndex + 1, articlesCount));
        } else {
            loadingArticleView.setSubText("");
        }
    }

    /**
     * Fills in the article and loading text without loading anything. The overlay stays shown
     * until reloadPageIfOffline or reload calls loadWebPage.
     */
    public void setWebPageWithoutLoadingFromWeb(ArticleViewPage item, int currentArticleIndex, int articlesCount) {
        this.currentArticleIndex = currentArticleIndex;
        this.articlesCount = articlesCount;

        currentDataSourceItem = item;
        webView.resetView();
        loadingArticleView.showView();
        isWebpageOffline = true;
        setLoadingText(item, currentArticleIndex, articlesCount);
    }

    public void hideView() {
        // Twice the display height serves as an off-screen x offset for both this view and its web
        // view.
        float displayHeight = getResources().getDisplayMetrics().heightPixels;
        setX(displayHeight * 2);
        hideFoldViews();
        webView.setX(displayHeight * 2);
    }

    public void showWebView() {
        setX(0);
        loadingArticleView.setX(0);
        webView.setX(0);
        // hideFoldViews is an overridable hook that is empty in this class.
        hideFoldViews();
        updateWebViewContentHeightHack();
    }

    void hideFoldViews() {

    }

    public void reloadPageIfOffline() {
        if (isWebpageOffline) {
            loadWebPage(currentDataSourceItem, currentArticleIndex, articlesCount);
        }
    }

    public void reload() {
        // Unlike reloadPageIfOffline this always reloads, reusing the stored article, index and
        // count.
        loadWebPage(currentDataSourceItem, currentArticleIndex, articlesCount);
    }

    public void init(ArticleWebViewClient webViewClient) {
        // Order matters: the overlay must exist before createWebView passes it to the web view,
        // and both must exist before addViewsToLayout.
        appbarHeight = getAppbarHeight();

        loadingArticleView = new ArticleOverlayView(getContext());
        loadingArticleView.setOnRefreshListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports this page to the pager that was found during the first layout.
                parentPageController.notifyOnRefreshArticleListener(ArticleView.this);
            }
        });

        createWebView(webViewClient);

        createImageViews();

        addViewsToLayout();
    }

    private void createWebView(ArticleWebViewClient webViewClient) {
        webView = new ArticleWebView(getContext());
        webView.setupWebView(webViewClient, appbarHeight, loadingArticleView);
    }

    void createImageViews() {

    }

    void addViewsToLayout() {
        // Children are added only while the web view has no parent, so a second call adds nothing.
        // The overlay is added second, so it draws above the web view; both fill this view.
        if (areViewsInLayout()) {
            LayoutParams fillParentMinusAppbar = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            );

            addView(webView, fillParentMinusAppbar);
            addView(loadingArticleView, fillParentMinusAppbar);
        }
    }

    boolean areViewsInLayout() {
        return webView.getParent() == null;
    }

    public void setCurrentArticleIndex(int currentArticleIndex) {
        this.currentArticleIndex = currentArticleIndex;
    }

    public int getCurrentArticleIndex() {
        return currentArticleIndex;
    }

    public void setIntegrationUrl(String integrationUrl) {
        webView.setIntegrationUrl(integrationUrl);
    }

    public void setClearPageScript(String clearPageScript) {
        webView.setClearPageScript(clearPageScript);
    }

    /**
     * Hook for subclasses; FlipArticleView returns the appbar dimension.
     */
    protected float getAppbarHeight() {
        return 0;
    }

    public void loadJavaScript(final String javaScriptCode) {
        // If integration page already is loaded
        if(webView.isIntegrationUrlIsLoaded()) {
            // The view may have been removed from its parent when this is called
            if (webView.getParent() != null) {
                webView.loadUrl(escapeUrlEncodingForKitkat(javaScriptCode));
            }
        } else {
            setIntegrationLoadeListener(javaScriptCode);
        }
    }

    private void setIntegrationLoadeListener(final String javaScriptCode) {
        // If integration page already has failed, it is reloaded before the script is queued.
        makeSureIntegrationgetsLoaded();
        webView.addIntegrationLoadeListener(new ArticleWebView.IntegrationUrlLoadedListener(){
            @Override
            public void onIntegrationLoaded(WebView loadedView) {
                // The current article may have changed meanwhile, so only load the script if it still belongs to it
                if (currentDataSourceItem != null && javaScriptCode.equals(currentDataSourceItem.getJavaScriptPage())){
                    webView.loadUrl(escapeUrlEncodingForKitkat(javaScriptCode));
                }
            }
        });

    }

    public void addIntegrationLoadedListener(ArticleWebView.IntegrationUrlLoadedListener listener) {
        webView.addIntegrationLoadeListener(listener);
    }

    /**
     * Reloads the integration page if its previous load failed.
     */
    private void makeSureIntegrationgetsLoaded() {
        if(webView.isIntgrationLoadFailedState()) {
            webView.reloadIntegration();
        }
    }

    /**
     * Escapes some url encoded characters in the JavaScript on KitKat and later.
     */
    private String escapeUrlEncodingForKitkat(String javaScriptCode) {
        if(SDKVersionHelper.isKitkatSDKOrGreater()) {
            // On KitKat and later each of these sequences gets a backslash in front of it, so %22
            // becomes \%22. On older SDKs the code is returned unchanged.
            String escapeChars[] = new String[]{"%22", "%0A", "%08", "%0C"};
            for(String escapeChar : escapeChars){
                javaScriptCode = javaScriptCode.replace(escapeChar, "\\" + escapeChar);
            }
        }
        return javaScriptCode;
    }

    public float animateToLeft(float lerp, Interpolator interpolator, float leftX) {
        // leftX of 0 means the page is sliding out. The unstarted animator is seeked to lerp of
        // its duration, which sets x between 0 and minus the web view width. With a linear
        // interpolator, lerp 0.25 and width 800 give x = -200. Any other leftX is set directly.
        if (leftX == 0) {
            ObjectAnimator trans = ObjectAnimator.ofFloat(this, "x", 0, -webView.getWidth());

            trans.setDuration(ANIM_DURATION);
            trans.setInterpolator(interpolator);
            trans.setCurrentPlayTime((long) (ANIM_DURATION * lerp));
        } else {
            setX(leftX);
        }

        ensureWebViewVisibility();

        // Returns this page's right edge, which is where the next page begins.
        return getX() + getWidth();
    }

    public float animateToRight(float lerp, Interpolator interpolator, float rightX) {
        // Mirrors animateToLeft. rightX equal to the width animates x from the width down to 0;
        // width 800 with lerp 0.5 and a linear interpolator gives 400. Any other rightX is set
        // directly. The return value is one width to the left of this page.
        if (rightX == getWidth()) {
            ObjectAnimator trans = ObjectAnimator.ofFloat(this, "x", getWidth(), 0);
            trans.setDuration(ANIM_DURATION);
            trans.setInterpolator(interpolator);
            trans.setCurrentPlayTime((long) (ANIM_DURATION * lerp));
        } else {
            setX(rightX);
        }

        ensureWebViewVisibility();

        return getX() - getWidth();
    }

    /**
     * Makes sure the webview stays at x position 0 inside this view.
     */
    void ensureWebViewVisibility() {
        // hideView moves the web view off screen, so paging brings it back here.
        if (webView.getX() != 0) {
            webView.setX(0);
        }
    }

    public ArticleViewPage getCurrentDataSourceItem() {
        return currentDataSourceItem;
    }

    /**
     * Scrolls the webview by one pixel and back to force its content height to update.
     */
    void updateWebViewContentHeightHack() {
        webView.scrollBy(0, -1);
        webView.scrollBy(0, 1);
    }

    public void updateWebViewContinously(long duration) {
        // Posts three invalidations at 0, duration/3 and 2·duration/3; 900 ms gives 0, 300 and 600
        // ms. Integer division drops remainders, so durations below 3 make all three immediate.
        long timestep = duration / 3;
        for (int i = 0; i < 3; i++) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.invalidate();
                }
            }, i * timestep);
        }
    }

    public void setWebViewCacheMode(int cacheMode) {
        webView.setCacheMode(cacheMode);
    }

    public ArticleWebView getWebView() {
        return webView;
    }

    public boolean isArticleLoaded() {
        // The page counts as loaded whenever the overlay is INVISIBLE or GONE.
        return loadingArticleView.getVisibility() != View.VISIBLE;
    }

    public boolean isArticleError(){
        return loadingArticleView.isErrorLoadingState();
    }

    public void setLoadingViewDisappearedListener(ArticleOverlayView.LoadingViewDisappeardListener listener) {
        loadingArticleView.setLoadingViewDisappeardListener(listener);
    }
}

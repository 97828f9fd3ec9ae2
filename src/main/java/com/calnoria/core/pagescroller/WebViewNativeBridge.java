package com.calnoria.core.pagescroller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.calnoria.core.ActionManager;
import com.calnoria.core.R;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.responses.ResourceResponse;
import com.calnoria.services.utils.MimeTypeHelper;
import com.calnoria.webviewpager.articleviewpager.ArticleWebViewClient;
import com.calnoria.webviewpager.articleviewpager.view.ArticleViewPager;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;
import com.calnoria.webviewpager.model.ArticleViewPageError;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewNativeBridge implements ArticleWebViewClient.OnCustomUrlListener {

    private static final String HTTP_200_REASON_PHRASE = "OK";
    private static final int HTTP_200_STATUS_CODE = 200;
    /**
     * Fired only for URLs in the app scheme whose host is "open" and whose path starts with
     * "/sharing".
     */
    public interface OnOpenSharingListener {
        void onOpenSharing();
    }

    private final Activity activity;
    private final ArticleViewPager articleViewPager;
    /**
     * Read once from resources at construction and compared exactly against each URI scheme.
     */
    private final String appschemePrefix;

    /**
     * May stay null; the sharing branch checks for null before calling it.
     */
    private OnOpenSharingListener onOpenSharingListener;

    public WebViewNativeBridge(Activity activity, ArticleViewPager articleViewPager) {
        this.activity = activity;
        this.articleViewPager = articleViewPager;
        this.appschemePrefix = activity.getString(R.string.appscheme_prefix);
    }

    @Override
    public boolean onReceivedURL(ArticleWebView view, String url) {
        Uri receivedUrl = Uri.parse(url);
        final HashMap<String, String> refererInfo = buildRefererInfo(view);
        boolean isHandled;

        if (isCustomerAppScheme(receivedUrl)) {
            handleCustomerAppScheme(receivedUrl, refererInfo);
            isHandled = true;

        } else if (isHttpScheme(receivedUrl)) {
            ActionManager.startInternalBrowser(url, activity, refererInfo);
            isHandled = true;

        } else if (isErrorMessage(url)) {
            handleError(url, view);
            isHandled = true;

        } else {
            isHandled = handleDeviceSupportedURLSchemes(url);
        }
        return isHandled;
    }

    private HashMap<String, String> buildRefererInfo(ArticleWebView view) {
        // The view's article must be an IVYArticleViewPage, or the cast throws.
        IvyArticleViewPagerAdapter.IVYArticleViewPage page = (IvyArticleViewPagerAdapter.IVYArticleViewPage)view.getIvyArticle();
        return page.getRefererInfo();
    }

    private boolean handleDeviceSupportedURLSchemes(String url) {
        // Let the system open any other scheme (mail, phone, ...) if an app supports it
        boolean result;
        // startActivity throws if no installed app handles the scheme (for example "tel:" on a
        // device without a dialer); the catch turns that into false.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            result = true;

        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    private boolean isHttpScheme(Uri receivedUrl) {
        return receivedUrl.getScheme() != null && (receivedUrl.getScheme().equals("http") || receivedUrl.getScheme().equals("https"));
    }

    @Override
    public void onReceivedEvent(ArticleWebView view, String url) {
        if (isClosedBrowser(url)) {
            handleClosedBrowser(view, url);
        } else if (isExternalBrowser(url)) {
            handleExternalBrowser(url);
        } else if (isErrorMessage(url)) {
            handleError(url, view);
        }
    }

    @Override
    public WebResourceResponse onWebViewResourceLoad(WebView webView, String url) {
        WebResourceResponse resourceResponse = null;

        IvyArticleViewPagerAdapter.IVYArticleViewPage page = (IvyArticleViewPagerAdapter.IVYArticleViewPage) ((ArticleWebView)webView).getIvyArticle();

        if (!url.startsWith("file://")) {

            if (url.endsWith(".otf")) {

                // A null stream means the font is not bundled; the request then falls through to
                // the unzipped-resource lookup below.
                final InputStream stream = ServiceFactory.getResourceService().getBundledFontIfExist(url);

                if (stream != null) {
                    resourceResponse = new WebResourceResponse(MimeTypeHelper.getMimeTypeForUrl(url), null, stream);
                }

            } else if (page != null && page.getAssetUrls().contains(url)) {

                // Only URLs the page lists among its asset URLs are looked up here, keyed by
                // publication and issue.
                ResourceResponse responseFromAssets = ServiceFactory.getResourceService().
                        getResourceByUrlAsync(page.getPublicationId(), page.getIssueId(), url);
                if (responseFromAssets != null) {
                    resourceResponse = new WebResourceResponse(responseFromAssets.getBaseType(), responseFromAssets.getEncoding(),
                            responseFromAssets.getResourceInputStream());
                }

            }

            // Fallback for every non-file URL still unresolved, including unbundled fonts and
            // unlisted assets.
            if (resourceResponse == null) {
                ResourceResponse responseFromZipFile = ServiceFactory.getResourceService().getUnzippedResourceByUrl(url);
                if (responseFromZipFile != null) {
                    resourceResponse = new WebResourceResponse(responseFromZipFile.getBaseType(), responseFromZipFile.getEncoding(),
                            responseFromZipFile.getResourceInputStream());
                }
            }

            if (resourceResponse != null) {
                setDefaultHeaders(resourceResponse);
            }
        }
        return resourceResponse;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setDefaultHeaders(WebResourceResponse response) {
        // setResponseHeaders exists only from API 21, so older devices get the response without
        // the header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String, String> localResponseHeaders = new HashMap<>();
            // Lets scripts in the page read these locally served resources whatever origin the
            // page has.
            localResponseHeaders.put("Access-Control-Allow-Origin", "*");
            response.setResponseHeaders(localResponseHeaders);
        }
    }

    private void handleClosedBrowser(ArticleWebView view, String url) {

        final HashMap<String, String> refererInfo = buildRefererInfo(view);

        // Element 1 of the event array is the link; if it is missing or the JSON fails, "" is
        // passed on.
        String linkUrl = getJavaScriptEventParamString(url, 1);

        ActionManager.startInternalBrowser(linkUrl, activity, refererInfo);

    }

    /**
     * Handles only host "open": "/article/<id>?title=..." opens that article, "/video/url?url=..."
     * plays a video, "/sharing" notifies the listener and "/game/url?url=..." opens the internal
     * browser. Other hosts or paths do nothing, yet the caller still reports them as handled.
     */
    private void handleCustomerAppScheme(Uri receivedUrl, HashMap<String, String> refererInfo) {
        if (receivedUrl.getHost() != null && receivedUrl.getHost().equals("open") && receivedUrl.getPath()
                != null && receivedUrl.getPath().startsWith("/article")) {

            // For "/article/42" the last segment gives "42"; title is null when the query has no
            // title.
            String articleId = receivedUrl.getLastPathSegment();
            String title = receivedUrl.getQueryParameter("title");

            Bundle params = new Bundle();
            params.putString("articleId", articleId);
            params.putString("title", title);

            ActionManager.startActivityIntent(activity, "SingleIssueArticleActivity", params);

        } else if (receivedUrl.getHost() != null && receivedUrl.getHost().equals("open") && receivedUrl.getPath() != null && receivedUrl.getPath().startsWith("/video/url")) {
            String videoUrls = receivedUrl.getQueryParameter("url");
            ActionManager.startVideoIntent(activity, videoUrls);

        } else if (isOpenSharing(receivedUrl)) {
            if (onOpenSharingListener != null) {
                onOpenSharingListener.onOpenSharing();
            }
        } else if (receivedUrl.getHost() != null && receivedUrl.getHost().equals("open") && receivedUrl.getPath() != null
                && receivedUrl.getPath().startsWith("/game/url")) {
            String url = receivedUrl.getQueryParameter("url");
            ActionManager.startInternalBrowser(url, activity, refererInfo, false, false, false);
        }
    }

    private boolean isCustomerAppScheme(Uri receivedUrl) {
        // Accepts the configured prefix or the literal "app", case-sensitively.
        return receivedUrl.getScheme() != null && (receivedUrl.getScheme().equals(appschemePrefix) || receivedUrl.getScheme().equals("app"));
    }

    private String getJavaScriptEventType(String url) {
        String event = "";
        try {
            event = new JSONArray(URLDecoder.decode(url).replace("event://", "")).getString(0);
        } catch (JSONException e) {}
        return event;
    }

    private String getJavaScriptEventParamString(String url, int index) {
        String event = "";
        try {
            // Same parsing as the event type; an index past the end throws JSONException and gives
            // "", e.g. index 1 of a one-element array.
            event = new JSONArray(URLDecoder.decode(url).replace("event://", "")).getString(index);
        } catch (JSONException e) {}
        return event;
    }

    private boolean isErrorMessage(String url) {
        return getJavaScriptEventType(url).equals("error");
    }

    private boolean isClosedBrowser(String url) {
        return getJavaScriptEventType(url).equals("closedBrowser");
    }

    private boolean isExternalBrowser(String url) {
        return getJavaScriptEventType(url).equals("externalBrowser");
    }

    private void handleExternalBrowser(String url) {
        try {
            // Expects element 1 to be an object with a "url" key; if it is absent nothing opens
            // and the exception is only printed.
            String externalUrl = new JSONArray(URLDecoder.decode(url).replace("event://", "")).getJSONObject(1).getString("url");
            ActionManager.startExternalBrowser(externalUrl, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleError(String url, ArticleWebView view) {
        // Error events whose URL contains "longTapTimeout" anywhere are ignored entirely.
        if (!url.contains("longTapTimeout")) {
            Log.e(WebViewNativeBridge.class.getSimpleName(), "handleError: " + URLDecoder.decode(url));

            int pageIndex = view.getIvyArticle().getArticleIndex();
            String name = view.getIvyArticle().getName();
            // The error state is set before reloading the same index, so the reload shows the
            // render-error message instead of the article.
            view.getIvyArticle().setErrorState(new ArticleViewPageError(name, activity.getString(R.string.article_render_error), false));

            articleViewPager.reloadArticleWithIndex(pageIndex);
        }
    }

    public void setOnOpenSharingListener(OnOpenSharingListener onOpenSharingListener) {
        this.onOpenSharingListener = onOpenSharingListener;
    }


    /**
     * Checks only host and path, not the scheme, so any scheme with host "open" and a path
     * starting with "/sharing" matches.
     */
    public static boolean isOpenSharing(String url) {
        final Uri uri = Uri.parse(url);
        return isOpenSharing(uri);
    }

    private static boolean isOpenSharing(Uri uri) {
        return uri != null && uri.getHost() != null && uri.getHost().equals("open") && uri.getPath() != null
                && uri.getPath().startsWith("/sharing");
    }
}

package com.calnoria.webviewpager.articleviewpager;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnoria.utils.LogUtil;
import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ArticleWebViewClient extends WebViewClient {

	private static final String BRIDGE_URL_PREFIX = "event://";
	private static final String BRIDGE_EVENT_REFRESH_WHEN_READY = "refreshWhenReady";
	private static final String BRIDGE_EVENT_INTEGRATION_LOADED = "integrationLoaded";
	private static final String BRIDGE_EVENT_RENDER_PAGE_COMPLETED = "renderPageCompleted";
	private static final String BRIDGE_EVENT_READY_FOR_DISPLAY = "readyForDisplay";
	private static final String BRIDGE_EVENT_LOG = "log";
	/**
	 * Passed to OnDisplayStateListener and also compared against the "event" field of element 1 in
	 * the bridge payload, so these values must match what the page sends.
	 */
	public static final String DISPLAY_STATE_FULLSCREEN_WILL_APPEAR = "fullscreenWillAppear";
	public static final String DISPLAY_STATE_FULLSCREEN_WILL_DISAPPEAR = "fullscreenWillDisappear";

	public interface OnDisplayStateListener {
		void onDisplayStateChanged(final ArticleWebView webView, final String state);
	}

	public interface OnCustomUrlListener {
		/**
		 * Returning true stops the WebView from loading a non-bridge URL, since the result is
		 * returned directly from shouldOverrideUrlLoading.
		 */
		public boolean onReceivedURL(final ArticleWebView webView, String url);

		/**
		 * Called after every bridge event, including unrecognized ones, once the built-in handling
		 * has run.
		 */
		void onReceivedEvent(final ArticleWebView webView, final String url);

		/**
		 * Consulted only when the default WebViewClient interception returns null; a null result
		 * here lets the WebView load the URL normally.
		 */
		public WebResourceResponse onWebViewResourceLoad(WebView view, String url);
	}

	private OnRefreshArticleListener refresh;
	private OnCustomUrlListener onCustomUrlListener;
	private OnDisplayStateListener onDisplayStateListener;
	/**
	 * addWebViewBridgeEventListener keeps duplicates out; render-completed and ready-for-display
	 * events reach each entry in insertion order.
	 */
	private final List<OnWebViewBridgeEventListener> onWebViewBridgeEventListeners = new ArrayList<OnWebViewBridgeEventListener>();

	public ArticleWebViewClient() {
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		boolean handled = false;
		// Bridge URLs are always reported as handled so the WebView does not navigate to them; the
		// cast assumes this client is attached only to ArticleWebView instances.
		if (isJavaScriptBridgeEvent(url)) {
			handleJavaScriptBridgeEvent((ArticleWebView) view, url);
			handled = true;
		} else if (onCustomUrlListener != null) {
			handled = onCustomUrlListener.onReceivedURL(((ArticleWebView) view), url);
		}
		return handled;
	}

	private void handleJavaScriptBridgeEvent(final ArticleWebView view, final String url) {
		// Branches are tried in order and at most one runs; an integrationLoaded event arriving
		// with no article attached falls through without matching any later check.
		if (isIntegrationUrlLoaded(url) && view.getIvyArticle() != null) {
			onIntegrationLoaded(view);
		} else if (isPageReadyForDisplay(url)) {
			// An empty hash, as when element 1 is missing or lacks contextHash, is accepted for
			// any article; otherwise an event with hash "abc" only hides the loading view when the
			// article's own hash is also "abc", so events carrying another article's hash are
			// ignored.
			final String contextHash = getContextHash(url);
			if (TextUtils.isEmpty(contextHash) || (view.getIvyArticle() != null && contextHash.equals(view.getIvyArticle().getContextHash()))) {
				view.getLoadingArticleView().fadeOut();
				view.setLoadingArticlePage(false);
				notifyOnPageReadyForDisplayListeners(view);
			}
		} else if (isRenderPageCompleted(url)) {
			notifyRenderPageCompletedListeners(view);
		} else if (isRefreshArticleWhenReady(url)) {
			refreshArticle(view);
		} else if (fullscreenDidAppear(url)) {
			// Touch consumption is switched on while the page is fullscreen and off when it
			// leaves, before the listener is told.
			view.setWebViewConsumeTouch(true);
			onDisplayStateListener.onDisplayStateChanged(view, DISPLAY_STATE_FULLSCREEN_WILL_APPEAR);
		} else if (fullscreenDidDisappear(url)) {
			view.setWebViewConsumeTouch(false);
			onDisplayStateListener.onDisplayStateChanged(view, DISPLAY_STATE_FULLSCREEN_WILL_DISAPPEAR);
		} else if (isLogMessage(url)) {
			LogUtil.debug("WebViewLogView ref: " + Integer.toHexString(System.identityHashCode(view)) + ": " + url);
		}
		// Runs for every bridge URL regardless of which branch matched, or whether any did.
		if (onCustomUrlListener != null)
			onCustomUrlListener.onReceivedEvent(view, url);
	}

	private void onIntegrationLoaded(final ArticleWebView view) {
		// Listeners fire once per load: the list is cleared after the loop and the view's loaded
		// flag is then set.
		for (final ArticleWebView.IntegrationUrlLoadedListener listener : view.getIntegrationLoadeListeners()) {
			listener.onIntegrationLoaded(view);
		}
		view.getIntegrationLoadeListeners().clear();
		view.setIntegrationUrlIsLoaded(true);
	}

	@Override
	public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
		final ArticleWebView webView = (ArticleWebView) view;
		// The failing URL is decoded only for the log message; the comparison below uses the raw
		// string, so it must equal the view's integration URL exactly.
		LogUtil.error("ArticleWebViewClient", "onReceivedError viewRef: " + Integer.toHexString(System.identityHashCode(view)) + " errorCode: " + errorCode + " description: " + description + " url: " + decode(failingUrl));
		if (failingUrl.equals(webView.getIntegrationUrl())) {
			setintegationLoadedErrorState(webView, failingUrl);
			onIntegrationFailed(webView);
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	private void setintegationLoadedErrorState(ArticleWebView webView, String failingUrl) {
		if (failingUrl.equals(webView.getIntegrationUrl())) {
			webView.setIntgrationLoadFailedState(true);
		}
	}

	private void onIntegrationFailed(ArticleWebView view) {
		for (final ArticleWebView.IntegrationUrlFailedListener listener : view.getIntegrationFailedListeners()) {
			listener.onIntegrationFailed(view);
		}
		view.getIntegrationLoadeListeners().clear();
	}

	private boolean fullscreenDidDisappear(String url) {
		boolean value = false;
		// A payload without an object at element 1 or without an "event" key throws JSONException
		// here and yields false.
		try {
			value = getParsedInternalDisplayState(url).equals(DISPLAY_STATE_FULLSCREEN_WILL_DISAPPEAR);
		} catch (final JSONException e) {
		}
		return value;
	}

	private boolean fullscreenDidAppear(String url) {
		boolean value = false;
		try {
			value = getParsedInternalDisplayState(url).equals(DISPLAY_STATE_FULLSCREEN_WILL_APPEAR);
		} catch (final JSONException e) {
		}
		return value;
	}

	private void refreshArticle(final ArticleWebView view) {
		// Requests a refresh of this article's index with the offscreenOnly flag set to true.
		refresh.onRefreshArticle(view.getIvyArticle().getArticleIndex(), true);
	}

	private boolean isRefreshArticleWhenReady(String url) {
		return getJavaScriptEventType(url).equals(BRIDGE_EVENT_REFRESH_WHEN_READY);
	}

	private boolean isIntegrationUrlLoaded(final String url) {
		return getJavaScriptEventType(url).equals(BRIDGE_EVENT_INTEGRATION_LOADED);
	}

	private boolean isRenderPageCompleted(final String url) {
		return getJavaScriptEventType(url).equals(BRIDGE_EVENT_RENDER_PAGE_COMPLETED);
	}

	private boolean isPageReadyForDisplay(final String url) {
		return getJavaScriptEventType(url).equals(BRIDGE_EVENT_READY_FOR_DISPLAY);
	}

	private boolean isLogMessage(final String url) {
		return getJavaScriptEventType(url).equals(BRIDGE_EVENT_LOG);
	}

	private boolean isJavaScriptBridgeEvent(final String url) {
		return url.startsWith(BRIDGE_URL_PREFIX);
	}

	/**
	 * Returns "" when the decoded text is not a JSON array or has no element 0, so none of the
	 * is... checks match a malformed URL.
	 */
	private String getJavaScriptEventType(final String urlPath) {
		String eventType = "";
		try {
			final JSONArray jsonArray = new JSONArray(URLDecoder.decode(urlPath).replace(BRIDGE_URL_PREFIX, ""));
			eventType = jsonArray.getString(0);
		} catch (final JSONException e) {
		}
		return eventType;
	}

	/**
	 * Returns "" when element 1 is absent, is not an object or has no contextHash, which
	 * handleJavaScriptBridgeEvent treats as matching any article.
	 */
	private String getContextHash(final String urlPath) {
		String contextHash = "";
		try {
			final JSONArray jsonArray = new JSONArray(URLDecoder.decode(urlPath).replace(BRIDGE_URL_PREFIX, ""));
			contextHash = jsonArray.getJSONObject(1).getString("contextHash");
		} catch (final JSONException e) {
		}
		return contextHash;
	}

	/**
	 * Unlike the two helpers above, parse failures propagate to the caller, which turns them into
	 * false.
	 */
	private String getParsedInternalDisplayState(String url) throws JSONException {
		final JSONArray jsonArray = new JSONArray(URLDecoder.decode(url).replace("event://", ""));
		return jsonArray.getJSONObject(1).getString("event");
	}

	public void setOnRefreshAction(final OnRefreshArticleListener refresh) {
		this.refresh = refresh;
	}

	public void setCustomUrlListener(final OnCustomUrlListener onCustomUrlListener) {
		this.onCustomUrlListener = onCustomUrlListener;
	}

	public void setOnDisplayStateListener(final OnDisplayStateListener onDisplayStateListener) {
		this.onDisplayStateListener = onDisplayStateListener;
	}

	public void addWebViewBridgeEventListener(final OnWebViewBridgeEventListener onWebViewBridgeEventListener) {
		// Adding the same listener twice has no effect, so each is notified once per event.
		if (!onWebViewBridgeEventListeners.contains(onWebViewBridgeEventListener)) {
			onWebViewBridgeEventListeners.add(onWebViewBridgeEventListener);
		}
	}

	public void removeWebViewBridgeEventListener(final OnWebViewBridgeEventListener onWebViewBridgeEventListener) {
		if (onWebViewBridgeEventListeners.contains(onWebViewBridgeEventListener)) {
			onWebViewBridgeEventListeners.remove(onWebViewBridgeEventListener);
		}
	}

	private void notifyRenderPageCompletedListeners(final ArticleWebView view) {
		for (final OnWebViewBridgeEventListener listener : onWebViewBridgeEventListeners) {
			listener.onRenderPageCompleted(view);
		}
	}

	private void notifyOnPageReadyForDisplayListeners(final ArticleWebView view) {
		for (final OnWebViewBridgeEventListener listener : onWebViewBridgeEventListeners) {
			listener.onPageReadyForDisplay(view);
		}
	}

	/**
	 * Falls back to the undecoded string if UTF-8 is reported unsupported.
	 */
	private String decode(String failedUrl) {
		try {
			failedUrl = URLDecoder.decode(failedUrl, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
		}
		return failedUrl;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
		// The listener is asked only when the superclass supplies no response.
		WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
		if (webResourceResponse == null && onCustomUrlListener!=null) {
			webResourceResponse = onCustomUrlListener.onWebViewResourceLoad(view, url);
		}
		return webResourceResponse;
	}
}

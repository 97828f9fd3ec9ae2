/*
 * Gives empty bodies for the three bridge callbacks, so subclasses override only the events they
 * handle and the rest are ignored.
 */
package com.calnoria.webviewpager.articleviewpager;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

public abstract class AbstractWebViewNativeBridge implements OnWebViewBridgeEventListener {
	@Override
	public void onBridgeEvent(ArticleWebView webView, String eventData) {

	}

	@Override
	public void onRenderPageCompleted(ArticleWebView loadedView) {

	}

	@Override
	public void onPageReadyForDisplay(ArticleWebView loadedView) {

	}

}

/*
 * Receives events raised by page JavaScript; ArticleWebViewClient calls onRenderPageCompleted and
 * onPageReadyForDisplay on each registered listener.
 */
package com.calnoria.webviewpager.articleviewpager;

import com.calnoria.webviewpager.articleviewpager.view.pagerviews.common.ArticleWebView;

public interface OnWebViewBridgeEventListener {

	void onBridgeEvent(ArticleWebView view, String event);
	
	void onRenderPageCompleted(final ArticleWebView view);
	
	void onPageReadyForDisplay(final ArticleWebView view);
}

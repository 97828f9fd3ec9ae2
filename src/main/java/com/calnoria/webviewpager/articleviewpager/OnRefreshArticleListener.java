/*
 * Callback that ArticleWebViewClient uses to request a page refresh by index.
 */
package com.calnoria.webviewpager.articleviewpager;

public interface OnRefreshArticleListener {

	void onRefreshArticle(final int pageIndex, final boolean offscreenOnly);

}

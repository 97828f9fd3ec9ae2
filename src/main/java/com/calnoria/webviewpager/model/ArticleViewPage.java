package com.calnoria.webviewpager.model;

/**
 * One article as a page of the pager: what to render in its web view and whether loading it
 * failed.
 */
public interface ArticleViewPage {

	String getArticleId();

	String getContextHash();

	int getNumberOfPages();

	/**
	 * The title shown while the page loads or fails.
	 */
	String getName();

	/**
	 * The script that renders the article, run once the full article is downloaded.
	 */
	String getJavaScriptPage();

	boolean isFullArticleDownload();

	boolean isErrorState();

	void setErrorState(ArticleViewPageError articleViewPageError);

	ArticleViewPageError getErrorState();

	int getArticleIndex();

}

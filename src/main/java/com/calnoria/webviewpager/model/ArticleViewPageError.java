package com.calnoria.webviewpager.model;

/**
 * Texts for the error overlay of a page that failed to load; a null text is replaced by a default
 * one, and showRefresh offers a retry.
 */
public class ArticleViewPageError {
	private final String mainText;
	private final String subText;
	private final boolean showRefresh;

	public ArticleViewPageError(String mainText, String subText, boolean showRefresh) {
		this.mainText = mainText;
		this.subText = subText;
		this.showRefresh = showRefresh;
	}

	public String getMainText() {
		return mainText;
	}

	public String getSubText() {
		return subText;
	}

	public boolean isShowRefresh() {
		return showRefresh;
	}
}

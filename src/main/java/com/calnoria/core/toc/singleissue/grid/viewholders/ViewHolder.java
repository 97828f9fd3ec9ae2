/*
 * Base holder that keeps a row's root view and an optional click listener, which stays null until
 * setClickListener is called. It also has static helpers that convert between width and height at
 * a 16:9 ratio.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.view.View;

import com.calnoria.core.toc.singleissue.grid.ArticleSummaryClickListener;

public class ViewHolder {
	protected View root;
	private ArticleSummaryClickListener clickListener;
	protected ViewHolder(View root) {
		this.root = root;
		clickListener = null;
	}
	public void setClickListener(ArticleSummaryClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public ArticleSummaryClickListener getOnClickListener() {
		return clickListener;
	}

	/**
	 * Height of an image of the given width in the 16/9 aspect ratio.
	 */
	protected static int getHeightFromWidthWith16_9_ratio(int width) {
		float aspect = 1.7777778F;
		// For example, 160 becomes 90; fractional results are truncated.
		return (int)(width / aspect);
	}
	protected static int getWidthFromHeightWith16_9_ratio(int height) {
		// 0.5625 is 9/16, so dividing by it multiplies by 16/9: 90 becomes 160.
		float aspect = 0.5625F;
		return (int)(height / aspect);
	}

	public View getRoot() {
		return root;
	}
}

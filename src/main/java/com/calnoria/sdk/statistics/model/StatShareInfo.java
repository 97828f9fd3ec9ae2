/*
 * Extends page statistics with the medium an article was shared through; toString prints that
 * medium before the parent's text.
 */
package com.calnoria.sdk.statistics.model;

public class StatShareInfo extends StatPageInfo {
	private String shareMedium;

	public String getShareMedium() {
		return shareMedium;
	}

	public void setShareMedium(String shareMedium) {
		this.shareMedium = shareMedium;
	}
	
	@Override
	public String toString() {
		return String.format("%s, %s", shareMedium, super.toString());
	}
}

package com.calnoria.sdk.statistics;

import com.calnoria.sdk.statistics.model.StatPageInfo;
import com.calnoria.sdk.statistics.model.StatShareInfo;
import com.calnoria.sdk.statistics.model.StatUser;

import java.util.Date;

/**
 * Statistics provider with empty implementations of all events.
 * 
 */
public abstract class StaticticsBaseProvider implements StaticticsProvider {

	/**
	 * Every event is a no-op, so a subclass overrides only the events it tracks and stays
	 * compatible when the interface grows.
	 */
	@Override
	public void appDidLaunch() {
		// Do nothing.
	}

	@Override
	public void appDidBecomeActive() {
		// Do nothing.
	}
	
	@Override
	public void appDidBecomeInactive() {
		// Do nothing.
	}
	
	/**
	 * The parameter is named user here but receives the same StatUser the interface calls
	 * statisticsUser.
	 */
	@Override
	public void didOpenArticle(StatPageInfo pageInfo, StatUser user) {
		// Do nothing.
	}

	@Override
	public void didCloseArticle(StatUser user) {
		// Do nothing.
	}
	
	@Override
	public void didOpenTableOfContentsForIssue(String publicationId, String issueId, String issueTitle, Date issueDate, StatUser user) {
		// Do nothing.
	}
	
	@Override
	public void didCloseTableOfContentsForIssue(StatUser user) {
		// Do nothing.
	}
	
	@Override
	public void didEnterHomeScreen(String name, StatUser user) {
		// Do nothing.
	}
	
	@Override
	public void didExitHomeScreen(String name, StatUser user) {
		// Do nothing.
	}
	
	@Override
	public void didShareArticle(StatShareInfo pageInfo, StatUser user) {
		// Do nothing.
	}
}

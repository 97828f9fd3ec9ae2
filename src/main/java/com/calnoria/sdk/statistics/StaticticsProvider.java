package com.calnoria.sdk.statistics;

import com.calnoria.sdk.statistics.model.StatPageInfo;
import com.calnoria.sdk.statistics.model.StatShareInfo;
import com.calnoria.sdk.statistics.model.StatUser;

import java.util.Date;

/**
 * Interface for statistics provider.
 *
 */
public interface StaticticsProvider {
	
	/**
	 * Called when the app is launched.
	 */
	void appDidLaunch();

	/**
	 * Called when the app becomes active.
	 */
	void appDidBecomeActive();

	/**
	 * Called when the app becomes inactive.
	 */
	void appDidBecomeInactive();
		
	/**
	 * Called when an article is opened.
	 * @param pageInfo Information about the article that was opened.
	 * @param statisticsUser The user.
	 */
	void didOpenArticle(StatPageInfo pageInfo, StatUser statisticsUser);

	/**
	 * Called when an article is closed.
	 * @param statisticsUser The user.
	 */
	void didCloseArticle(StatUser statisticsUser);
	
	/**
	 * Called when the table of contents is opened for an issue.
	 * @param publicationId
	 * @param issueId
	 * @param issueTitle
	 * @param issueDate
	 * @param statisticsUser
	 */
	void didOpenTableOfContentsForIssue(String publicationId, String issueId, String issueTitle, Date issueDate, StatUser statisticsUser);
	
	/**
	 * Called when the table of contents is closed for an issue.
	 * @param statisticsUser
	 */
	void didCloseTableOfContentsForIssue(StatUser statisticsUser);
	
	/**
	 * Called when enters home screen with key from title.
	 * @param title
	 * @param statisticsUser
	 */
	void didEnterHomeScreen(String title, StatUser statisticsUser);
	
	/**
	 * Called when exiting home screen with key from title.
	 * @param title
	 * @param statisticsUser
	 */
	void didExitHomeScreen(String title, StatUser statisticsUser);
	
	/**
	 * Called when sharing an article.
	 * @param pageInfo Information about the shared article and the share medium.
	 * @param statisticsUser
	 */
	void didShareArticle(StatShareInfo pageInfo, StatUser statisticsUser);
}

package com.calnoria.services.interfaces;

import com.calnoria.sdk.statistics.StaticticsProvider;
import com.calnoria.sdk.statistics.model.StatPageInfo;
import com.calnoria.sdk.statistics.model.StatShareInfo;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.issue.Issue;

import java.util.Date;

/**
 * Use this service to interact with statistic operations.
 */
public interface StatisticsService {
	/**
	 * Providers are registered under a name; every later event is meant for the providers added
	 * this way. The calls below form pairs, such as open and close or enter and exit. The close
	 * calls take no identifiers, so each one refers to the item opened most recently, and open and
	 * close must stay balanced. didOpenTableOfContentsForIssue also takes a publicationId, and
	 * didEnterHomeScreen and didExitHomeScreen pass a home screen name. createStatPageInfo and
	 * createStatShareInfo build the parameter objects for didOpenArticle and didShareArticle.
	 */
	void addStatisticsProvider(String providerName, StaticticsProvider statisticsProvider);

	/**
	 * Call this when the app did launch
	 */
	void appDidLaunch();

	/**
	 * Call this when the app will enter the foreground on the device
	 */
	void appDidBecomeActive();

	/**
	 * Call this when the app will enter the background on the device
	 */
	void appDidBecomeInactive();

	/**
	 * Call this when a the table of content of an issue is opened (first call on single view)
	 * @param issueId  The unique identifier of the issue (isin)
	 * @param issueTitle  The title of the issue
	 * @param releaseDate  The release date of the issue
	 */
	void didOpenTableOfContentsForIssue(String publicationId, String issueId, String issueTitle, Date releaseDate);

	/**
	 * Call this when a the table of content of an issue is closed
	 */
	void didCloseTableOfContentsForIssue();

	/**
	 * Call this when a home screen is entered
	 */
	void didEnterHomeScreen(String name);

	/**
	 * Call this when a home screen is exited
	 */
	void didExitHomeScreen(String name);

	/**
	 * Call this when an Article is opened
	 * @param statPageInfo Container class for object used in article opened method
	 */
	void didOpenArticle(StatPageInfo statPageInfo);

	/**
	 * Call this when an Article is closed
	 *
	 */
	void didCloseArticle();

	/**
	 * Call this when an Article has been shared with another application
	 * @param statShareInfo - Container class for objects used in share article method
	 */
	void didShareArticle(StatShareInfo statShareInfo);

	/**
	 * Generates a StatPageInfo object with all information needed for statistics
	 * @param issue Issue used for statistic information
	 * @param sectionTitle The title of the section the article belongs to
	 * @param articleSummary The lightweight data of the article opened/closed
	 * @return A StatPageInfo object that has all the necessary information for the didOpenArticleMethod
	 */
	StatPageInfo createStatPageInfo(Issue issue, String sectionTitle, ArticleSummary articleSummary);

	/**
	 * Generates a StatShareInfo object with all information needed for statistics
	 * @param issue Issue used for statistic information
	 * @param sectionTitle The title of the section the article belongs to
	 * @param articleSummary The lightweight data of the shared article
	 * @param targetApp The app that the Article is being shared with
	 * @return A StatShareInfo object that has all the necessary information for the didShareArticle method
	 */
	StatShareInfo createStatShareInfo(Issue issue, String sectionTitle, ArticleSummary articleSummary, String targetApp);
}

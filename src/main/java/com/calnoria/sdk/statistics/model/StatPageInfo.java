/*
 * Mutable record of one opened article page with its section, issue and publication, filled
 * through setters and read by statistics providers. Every field starts as null until it is set.
 */
package com.calnoria.sdk.statistics.model;

import java.util.Date;

/**
 * Information about an opened article page, with its issue and publication, for the statistics
 * providers.
 */
public class StatPageInfo {
	private String articleId;
	/**
	 * The setters store the Date object passed in, so later changes to that object show here as
	 * well.
	 */
	private Date articleLiveDate;
	private String articleTitle;
	private String sectionTitle;
	private String shareUrl;
	private String issueId;
	private Date issueDate;
	private Date issueLiveDate;
	private String publicationId;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public Date getArticleLiveDate() {
		return articleLiveDate;
	}

	public void setArticleLiveDate(Date articleLiveDate) {
		this.articleLiveDate = articleLiveDate;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public Date getIssueLiveDate() {
		return issueLiveDate;
	}

	public void setIssueLiveDate(Date issueLiveDate) {
		this.issueLiveDate = issueLiveDate;
	}

	public String getPublicationId() {
		return publicationId;
	}

	public void setPublicationId(String publicationId) {
		this.publicationId = publicationId;
	}

	@Override
	public String toString() {
		// Lists the publication first, then the issue, section and article, and ends with the
		// share URL; unset fields print as null, and dates print through Date's own toString.
		return String.format("%s, %s, %s, %s, %s, %s, %s, %s, %s", publicationId, issueId, issueDate, issueLiveDate,
				sectionTitle, articleId, articleTitle, articleLiveDate, shareUrl);
	}
}

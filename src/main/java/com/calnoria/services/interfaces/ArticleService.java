package com.calnoria.services.interfaces;

import com.calnoria.services.implementations.responses.ArticleResponse;
import com.calnoria.services.model.article.ArticleFormat;

import java.util.Date;

import rx.Observable;

/**
 * Use this service to download and parse generic ivy-article resources.
 */
public interface ArticleService {
	/**
	 * Get the Article by its articleId.
	 *
	 * @param publicationId The publication identifier
	 * @param issueId The issue identifier
	 * @param articleId The article identifier
	 * @param lastModified Sent as the lastModified of the request
	 * @return The Article with the given articleId
	 */
	Observable<ArticleResponse> getArticleById(String publicationId, String issueId, String articleId, Date lastModified);

	/**
	 * Get the lightweight Article with its related articles.
	 *
	 * @param articleId The article identifier
	 * @return The lightweight Article
	 */
	Observable<ArticleResponse> getRelatedArticleById(String articleId);

	/**
	 * Loads assets from zip file for article
	 *
	 * @param publicationId publication id
	 * @param issueId issue id
	 * @param format article format to use
	 */
	void loadArticleAssets(String publicationId, String issueId, ArticleFormat format);
}

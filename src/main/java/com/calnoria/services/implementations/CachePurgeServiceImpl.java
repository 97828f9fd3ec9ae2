/*
 * Keeps the app cache folder under a size limit by checking it at once and then every five
 * minutes, and deleting stored publication data by age when it is too big. Each check measures the
 * folder. Above 200 MB, it calls purgeOldDataFromCache again and again, with a rising iteration
 * number, until the folder falls to 150 MB or 100 passes have run. Each pass walks every
 * publication id in the issue temp storage and reads that publication's purge strategy. It then
 * deletes whole issues, or single articles plus the assets and images they no longer use, that
 * were last accessed before a date limit. That limit moves closer to now with every pass.
 */
package com.calnoria.services.implementations;

import android.content.Context;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Sets;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.interfaces.CachePurgeService;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.article.Article;
import com.calnoria.services.model.article.ArticleCardPresentation;
import com.calnoria.services.model.article.ArticleFormat;
import com.calnoria.services.model.article.ArticleFormatType;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormat;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.issue.Issue;
import com.calnoria.services.storage.IssueStorage;
import com.calnoria.services.storage.PublicationStorage;
import com.calnoria.services.storage.StorageObject;
import com.calnoria.services.storage.exceptions.StorageException;
import com.calnoria.services.utils.FileHelper;
import com.calnoria.services.utils.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;

import rx.Observable;
import rx.functions.Func1;

/**
 * {@link CachePurgeService} implementation.
 */
public class CachePurgeServiceImpl implements CachePurgeService {

	/**
	 * Caps the purge passes per check, so the loop ends even when deletions stop shrinking the
	 * folder.
	 */
	private static final int DEFALUT_MAX_ITERATION_COUNT = 100;

	/** The default max cache size threshold when cache content is deleted is if exceeded. In megabyte. */
	private static final int DEFAULT_MAX_CACHE_SIZE = 200;
	/**
	 * 60 * 24 * 7 = 10080 minutes. Used when a publication has no readable strategy or its start
	 * threshold is not positive.
	 */
	private static final int DEFAULT_THRESHOLD_IN_MINUTES = 60 * 24 * 7; // 7 days
	/**
	 * Purging aims this far below the maximum: 200 - 200 * 25 / 100 = 150 MB.
	 */
	private static final int DEFAULT_MAX_CACHE_BUFFER_PERCENT_ = 25;

	/**
	 * Creates an observable monitoring the cache folder and purges it if its size is more than the allowed size.
	 *
	 * If purging starts, it reduces usage to maximum 75% of allowed size.
	 */
	@Override
	public Observable<Boolean> createMonitorAndCleanupCacheObservable(final Context context) {

		// Captured once, so every later check measures this same folder.
		final File cacheDir = context.getCacheDir();

		// Check the first time after 0 minutes, then each 5 minutes.
		return Observable.merge(
				Observable.interval(5, TimeUnit.MINUTES),
				Observable.just(0L))
				.map(cleanupCacheIfNeeded(cacheDir));

	}

	/**
	 * Runs once per tick. The tick value is ignored, and the result tells whether purging was
	 * started.
	 */
	private Func1<Long, Boolean> cleanupCacheIfNeeded(final File cacheDir) {
		return new Func1<Long, Boolean>() {
				@Override
				public Boolean call(Long interval) {

					float folderSizeMB = FileHelper.getFolderSizeMB(cacheDir);

					int iteration = 0;

					// A reduction of 0 percent tests against the full 200 MB, so purging starts
					// only above that size.
					if (cacheFolderBeyondThreshold(folderSizeMB, 0)) {
						Log.i("CachePurgeServiceImpl", "Max cache folder size reached: " + folderSizeMB + " MB");

						// Date.getTime and System.currentTimeMillis both give epoch milliseconds,
						// so their difference is the elapsed time.
						long timeStart = new Date().getTime();

						// Pass 0 uses the full age threshold. The folder is measured again after
						// each pass, and the loop stops once it is at or below 150 MB.
						while ( cacheFolderBeyondThreshold(folderSizeMB, DEFAULT_MAX_CACHE_BUFFER_PERCENT_) && iteration < DEFALUT_MAX_ITERATION_COUNT) {
							purgeOldDataFromCache(iteration);
							folderSizeMB = FileHelper.getFolderSizeMB(cacheDir);
							iteration++;
						}

						long timeUsed = System.currentTimeMillis() - timeStart;
						Log.i("CachePurgeServiceImpl", "Cache folder reduced to: " + folderSizeMB + " MB (" + timeUsed + "ms)" );
						// True means purging ran, even if 100 passes did not bring the folder down
						// to 150 MB.
						return true;
					}
					else {
						Log.d("CachePurgeServiceImpl", "Max cache folder size not reached: "  +folderSizeMB + " MB");
						return false;
					}

				}

				private boolean cacheFolderBeyondThreshold(float folderSizeMB, int reductionInPercent) {
					// Integer arithmetic: with 25 percent, (200 * 25) / 100 = 50, so the limit is
					// 150 MB; with 0 it is 200. The comparison is strict, so exactly 200.0 MB does
					// not trigger.
					return folderSizeMB > (DEFAULT_MAX_CACHE_SIZE - (DEFAULT_MAX_CACHE_SIZE  * reductionInPercent)/100);
				}
			};
	}

	/**
	 * Deletes data in cache older than a threshold, which might be configured by the customer.
	 * Each iteration the threshold will be halved, which means only the first iteration will delete data older than the
	 * threshold. The following iterations will delete young data.
	 *
	 * The cache purging can be configured to be by article or by issue, and is defined using the cache purge strategy
	 * of the publication. In the purge strategy you can also configure the starting threshold for how old
	 * data are allowed to get in the cache.
	 *
	 */
	public void purgeOldDataFromCache(int iteration) {

		// Storage objects come from ServiceFactory on each call, not from fields of this class.
		IssueStorage issueTempStorage = ServiceFactory.getIssueTempStorage();
		PublicationStorage publicationStorage = ServiceFactory.getPublicationStorage();

		String[] publicationIds = issueTempStorage.listAllPublicationIds();

		for (String publicationId : publicationIds) {

			// Defaults used when the publication is not stored or cannot be read: purge by
			// article, with a 7 day start threshold.
			boolean purgeByIssue = false;
			double startThresholdInMinutes = DEFAULT_THRESHOLD_IN_MINUTES;

			if (publicationStorage.hasPublication(publicationId)) {

				try {

					StorageObject storageObject = publicationStorage.loadPublication(publicationId);
					if (storageObject != null && storageObject.getData() != null) {
						ObjectMapper mapper = JsonHelper.getObjectMapper();
						Publication publication = mapper.readValue(storageObject.getData(), Publication.class);
						// Both values come from the stored Publication JSON, as mapped by the
						// shared Jackson mapper.
						purgeByIssue = publication.getCachePurgeStrategy().isPurgeByIssue();
						startThresholdInMinutes = publication.getCachePurgeStrategy().getStartThresholdMinutes();
					}

				} catch (StorageException e) {
					// On either failure the defaults stay in place, and the publication is still
					// purged.
					Log.i("CachePurgeServiceImpl", "StorageException: Loading publication from storage: " + publicationId + " with message: " + e.getMessage());
				} catch (IOException e) {
					Log.w("CachePurgeServiceImpl", e.getClass().getName() + ": Error mapping publication storageobject: " + publicationId + " with message: " + e.getMessage());
				}
			}

			// Example: a start threshold of 10080 minutes at iteration 3 gives 10080 / 8 = 1260
			// minutes, so the limit is 21 hours before now.
			Date dateLimit = getDateLimit(startThresholdInMinutes, iteration);

			if (purgeByIssue) {
				issueTempStorage.deleteIssuesLastAccessedBefore(publicationId, dateLimit);
			} else {
				// Find and delete older and locally stored articles.
				deleteArticlesNotReadAfter(publicationId, dateLimit);
			}
		}
	}

	/**
	 * For each issue id in storage, either deletes the whole issue or deletes single articles and
	 * then the assets and images they leave unused. Loading or mapping errors skip that issue
	 * until the next pass.
	 */
	private void deleteArticlesNotReadAfter(String publicationId, Date dateLimit) {

		IssueStorage issueTempStorage = ServiceFactory.getIssueTempStorage();

		String[] issueIds = issueTempStorage.listAllIssueIds(publicationId);

		for(String issueId : issueIds) {

			if (issueTempStorage.hasIssue(publicationId, issueId)) {

				try {

					StorageObject storageObject = issueTempStorage.loadIssue(publicationId, issueId, false);

					if (storageObject != null && storageObject.getData() != null) {
						ObjectMapper mapper = JsonHelper.getObjectMapper();
						Issue issue = mapper.readValue(storageObject.getData(), Issue.class);

						Set<String> articleIdsInStorage = issueTempStorage.listAllArticleIds(publicationId, issueId);

						// Delete articles which are either no longer in the issue or are not touched in a while.
						Set<String> articlesIdsInIssue = createListOfArticleIdsInIssue(issue);
						// Articles stored on disk that the issue no longer lists. Sets.difference
						// returns a view, not a copy.
						Set<String> articlesNoLongerInIssue = Sets.difference(articleIdsInStorage, articlesIdsInIssue);

						Set<String> articleIdsNotAccessedWithingLimit = issueTempStorage
								.listAllArticleIdsLastAccessedBefore(publicationId, issueId, dateLimit);

						// Example: stored {a, b, c}, issue lists {a, b}, and b was last accessed
						// before the limit. Then {c, b} are deleted and {a} remains.
						Set<String> articleIdsForDeletion = Sets.union(articlesNoLongerInIssue, articleIdsNotAccessedWithingLimit);
						Set<String> remainingArticlesAfterDeletion = Sets.difference(articleIdsInStorage, articleIdsForDeletion);

						// Delete the whole issue when no articles remain, but only if it is still older than the date limit.
						if (remainingArticlesAfterDeletion.size() == 0 &&
								issueTempStorage.isIssueLastAccessedBefore(publicationId, issueId, dateLimit)) {
							// Removes the issue and whatever it stores, so no per-article cleanup
							// is needed on this path.
							issueTempStorage.deleteIssue(publicationId, issueId);
						}
						else if (articleIdsForDeletion.size() > 0) {

							// Only reached when at least one article goes and either some remain
							// or the issue itself was accessed after the limit.
							for (String articleId : articleIdsForDeletion) {
								issueTempStorage.deleteArticle(publicationId, issueId, articleId);
							}

							// Delete assets and images not in use.
							Set<String> articleAssetsForArticles = createArticleAssetListForArticles(publicationId, issueId, remainingArticlesAfterDeletion);
							// Asset lists are built only from the remaining articles, so assets
							// shared with a deleted article survive if a kept article still uses
							// them.
							removeFromStorageAssetsNotInList(publicationId, issueId, articleAssetsForArticles);

							// Images are checked against the issue's own references, not against
							// the remaining articles.
							removeImageFoldersNoLongerInUseForIssue(issue);
						}

					}
					else {
						// The stored issue has no data, delete it.
						issueTempStorage.deleteIssue(publicationId, issueId);
					}

				} catch (StorageException e) {
					// The issue is left as it is, and a later pass tries it again.
					Log.i("CachePurgeServiceImpl", "StorageException: Loading issue from storage: " + issueId + " with message: " + e.getMessage());
				} catch (IOException e) {
					Log.w("CachePurgeServiceImpl", e.getClass().getName() + ": Error mapping issue storageobject: " + issueId + " with message: " + e.getMessage());
				}
			} else {
				// The issue is not stored, delete what is left of it if not accessed within the limit.
				if (issueTempStorage.isIssueLastAccessedBefore(publicationId, issueId, dateLimit)) {
					// An issue id that is listed without stored issue data is removed only once it
					// is older than the limit.
					issueTempStorage.deleteIssue(publicationId, issueId);
				}
			}
		}
	}

	/**
	 * Returns now minus the threshold halved once per iteration. A threshold that is not positive
	 * falls back to 7 days.
	 */
	private Date getDateLimit(double startThresholdInMinutes, int iteration) {

		double thresholdInMinutes = startThresholdInMinutes > 0 ? startThresholdInMinutes : DEFAULT_THRESHOLD_IN_MINUTES;

		// Reduce by factor 2 per iteration.
		int newThresholdInMinutes = (int)(thresholdInMinutes / Math.pow(2, iteration));

		Calendar calendar = Calendar.getInstance();
		// The cast truncates. For example, 10080 / 2^7 = 78.75 becomes 78 minutes. From iteration
		// 14 on, 10080 / 16384 is below 1, so the limit is now and anything accessed before now
		// qualifies.
		calendar.add(Calendar.MINUTE, -newThresholdInMinutes);
		return calendar.getTime();
	}

	/**
	 * Duplicate article ids in the issue collapse into one entry.
	 */
	private Set<String> createListOfArticleIdsInIssue(Issue issue) {
		return Sets.newConcurrentHashSet(Collections2.transform(issue.getArticles(), new Function<ArticleSummary, String>() {
			@Override
			public String apply(ArticleSummary article) {
				return article.getArticleId();
			}
		}));
	}

	/**
	 * Collects the asset URLs of each article's portrait format. An article that fails to load
	 * adds no URLs, so its assets count as unused.
	 */
	private Set<String> createArticleAssetListForArticles(String publicationId, String issueId, Set<String> remainingArticlesAfterDeletion) {
		IssueStorage issueTempStorage = ServiceFactory.getIssueTempStorage();
		ObjectMapper mapper = JsonHelper.getObjectMapper();
		Set<String> assetUrlsForArticles = new HashSet<>();

		for (String articleId : remainingArticlesAfterDeletion) {

			try {
				StorageObject storageObject = issueTempStorage.loadArticle(publicationId, issueId, articleId);
				Article article = mapper.readValue(storageObject.getData(), Article.class);
				ArticleFormat articleFormat = article.getFormats().get(ArticleFormatType.FORMAT_PORTRAIT);
				if (articleFormat != null) {
					assetUrlsForArticles.addAll(articleFormat.getAssetsUrlsUniq());
				}

			} catch (StorageException e) {
				Log.w("CachePurgeServiceImpl", "StorageException: Error processing article: " + articleId + " with message: " + e.getMessage());
			} catch (IOException e) {
				Log.w("CachePurgeServiceImpl", "IOException: Error processing article: " + articleId + " with message: " + e.getMessage());
			}
		}
		return assetUrlsForArticles;
	}

	/**
	 * Stored assets are named by hash, so the kept URLs are MD5 hashed before the comparison. Any
	 * stored hash without a match is deleted.
	 */
	private void removeFromStorageAssetsNotInList(String publicationId, String issueId, Set<String> articleAssetsForArticles) {

		Set<String> articleAssetHashesForArticles = FileHelper.md5(articleAssetsForArticles);
		Set<String> articleAssetHashesInStorage = ServiceFactory.getIssueTempStorage().listIssueAssets(publicationId, issueId);
		Sets.SetView<String> articleAssetHashetForDeletion = Sets.difference(articleAssetHashesInStorage, articleAssetHashesForArticles);
		ServiceFactory.getIssueTempStorage().deleteIssueAssets(publicationId, issueId, articleAssetHashetForDeletion);
	}

	/**
	 * Deletes image folders that the image temp storage holds for this issue but that the issue no
	 * longer references.
	 */
	private void removeImageFoldersNoLongerInUseForIssue(Issue issue) {
		Set<String> imagesInStorageForIssue = createListOfImagesInStorageForIssue(issue.getPublicationId(), issue.getId());
		Set<String> imagesInUseByIssue = createListOfImagesInUseByIssue(issue);
		Set<String> imagesForDeletion = Sets.difference(imagesInStorageForIssue, imagesInUseByIssue);
		ServiceFactory.getImageTempStorage().deleteImages(issue.getPublicationId(), issue.getId(), imagesForDeletion);
	}

	private Set<String> createListOfImagesInStorageForIssue(String publicationId, String issueId) {
		return ServiceFactory.getImageTempStorage().getImageIdentifiers(publicationId, issueId);
	}

	/**
	 * Counts as in use: the issue cover, each article cover image, and the 16_9 pre-sized card
	 * image of the portrait format. Any other stored image of the issue will be deleted.
	 */
	private Set<String> createListOfImagesInUseByIssue(Issue issue) {
		Set<String> imagesInUseByIssue = new HashSet<>();

		if (issue.getCover() != null) {
			imagesInUseByIssue.add(issue.getCover().getIdentifier());
		}

		for(ArticleSummary articleSummary : issue.getArticles()) {
			if (articleSummary.getFormats().containsKey(ArticleSummaryFormatType.ARTICLE_COVER)) {
				Image articleCoverImage = articleSummary.getFormats().get(ArticleSummaryFormatType.ARTICLE_COVER).getCoverImage();
				if (articleCoverImage != null) {
					imagesInUseByIssue.add(articleCoverImage.getIdentifier());
				}
			}

			if (articleSummary.getFormats().containsKey(ArticleSummaryFormatType.FORMAT_PORTRAIT)) {
				ArticleCardPresentation articleCardPresentation = articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getMetaArticleCardPresentation();
				if (articleCardPresentation != null) {
					// TODO What ratio to pick?
					if (articleCardPresentation.hasImagesPreSized("16_9")) {
						// Only the 16_9 ratio is kept, so other pre-sized ratios for the card are
						// treated as unused.
						imagesInUseByIssue.add(articleCardPresentation.getImagesPreSized("16_9").getIdentifier());
					}
				}
			}
		}
		return imagesInUseByIssue;
	}

}

package com.calnoria.services.interfaces;

import com.calnoria.services.model.offline.OfflineIssueStatus;
import com.calnoria.services.storage.ImageStorage;
import com.calnoria.services.storage.IssueStorage;

import rx.Observable;

/**
 * Use this service to manage and interact with the Issues available for offline usage.
 */
public interface OfflineService {
	/**
	 * Add an issue to the offline mode
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId Unique id of the issue to be set to offline mode
	 */
	void addToOffline(String publicationId, String issueId);

	/**
	 * Remove an issue from the offline mode
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId Unique id of the issue to be removed from offline mode
	 */
	void removeFromOffline(String publicationId, String issueId);

	/**
	 * Remove all issues from the offline mode (including favorites)
	 */
	void removeAllFromOffline();

	/**
	 * Get the storage for the issue.
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId Unique id of the issue
	 * @return The storage for the given issue
	 */
	IssueStorage getIssueStorage(String publicationId, String issueId);

	/**
	 * Gets the image storage for the issue.
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId Unique id of the issue
	 * @return The image storage of the issue
	 */
	ImageStorage getImageStorage(String publicationId, String issueId);

	/**
	 * Check the status of the offline-download of a certain issue
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId Unique id of the issue to be checked
	 * @return The offline status of the issue
	 */
	Observable<OfflineIssueStatus> getOfflineIssueStatus(String publicationId, String issueId);

	/**
	 * Starts a job so that all offline data of an issue is reloaded and updated.
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId Unique id of the issue to be reloaded
	 */
	void reloadOffline(String publicationId, String issueId);

	/**
	 * Starts a job so that all offline data of an issue is reloaded and updated.
	 * Do a retry operation with a given amount of retries at failure.
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId Unique id of the issue to be reloaded
	 * @param numberOfRetries The number of retries
	 */
	void reloadOffline(String publicationId, String issueId, int numberOfRetries);
}

package com.calnoria.services.interfaces;

import com.calnoria.services.model.Summary;

import java.util.List;

import rx.Observable;

/**
 * Use this service to mark issues as favorite.
 */
public interface FavoriteService {

	/**
	 * Controls whether favorites are also kept available for offline use.
	 */
	boolean isAvailableOffline();

	/**
	 * Changing this flag does not, by its signature, touch favorites that already exist.
	 */
	void setAvailableOffline(boolean availableOffline);

	/**
	 * Adds the given issue to the list favorites for the user on the device
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId The unique id of the issue which shall be marked as favorite
	 */
	void addFavorite(String publicationId, String issueId);

	/**
	 * Removes the given issue from the list of favorites for the user on the device
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId The unique id of the issue which shall be removed as favorite
	 */
	void removeFavorite(String publicationId, String issueId);

	/**
	 * Returns all favorites for the user on the device
	 *
	 * @return All marked favorites for the user on the device
	 */
	Observable<List<Summary>> listFavoritesOrderedByDate();

	/**
	 * Updates the stored title of a favorite with the issue title from its publication.
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId The unique id of the issue whose favorite title shall be updated
	 */
	void updateFavoriteTitle(String publicationId, String issueId);

	/**
	 * Checks if an issue is set to favorite for a user
	 *
	 * @param publicationId The publication identifier of the issue
	 * @param issueId The unique id of the issue to check
	 * @return true if issue is available as favorite
	 */
	boolean isFavorite(String publicationId, String issueId);

}

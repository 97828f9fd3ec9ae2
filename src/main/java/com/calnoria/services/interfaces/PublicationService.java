package com.calnoria.services.interfaces;

import com.calnoria.services.implementations.responses.PublicationResponse;

import rx.Observable;

/**
 * Use this service to get Publications.
 */
public interface PublicationService {
	/**
	 * Get the Publication for the given configuration by its publicationId.
	 *
	 * @param publicationId The publication identifier for the publication
	 * @return The Publication
	 */
	Observable<PublicationResponse> getPublicationById(String publicationId);
}

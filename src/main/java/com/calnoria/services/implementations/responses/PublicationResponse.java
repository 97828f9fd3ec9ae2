/*
 * Carries a loaded Publication with its hash and a flag telling whether it was read from local
 * storage instead of fetched.
 */
package com.calnoria.services.implementations.responses;

import com.calnoria.services.model.Publication;

/**
 * Data holder for the CalnoRia PublicationService
 */
public class PublicationResponse {
	private final Publication publication;

	private final String hash;

	private final boolean fromLocal;

	/**
	 * All three values are stored unchecked; null is kept as is.
	 */
	public PublicationResponse(Publication publication, String hash, boolean fromLocal) {
		this.publication = publication;
		this.hash = hash;
		this.fromLocal = fromLocal;
	}

	public Publication getPublication() {
		return publication;
	}

	public boolean isFromLocal() {
		return fromLocal;
	}

	public String getHash() {
		return hash;
	}
}

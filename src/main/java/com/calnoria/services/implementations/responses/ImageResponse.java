/*
 * Holds raw image bytes and whether they were read from local storage.
 */
package com.calnoria.services.implementations.responses;

/**
 * Data holder for the CalnoRia ImageService
 */
public class ImageResponse {
	private final byte[] resource;
	private final boolean fromLocal;

	public ImageResponse(byte[] resource, boolean fromLocal) {
		this.resource = resource;
		this.fromLocal = fromLocal;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller are visible to every holder.
	 */
	public byte[] getImage() {
		return resource;
	}

	public boolean isFromLocal() {
		return fromLocal;
	}
}

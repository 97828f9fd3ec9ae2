package com.calnoria.services.storage.exceptions;

/**
 * Wraps an error from reading or writing local storage. It is not an IOException, so callers can
 * catch the two apart; a missing file shows as a FileNotFoundException cause.
 */
public class StorageException extends Exception {

	public StorageException(Throwable cause) {
		super(cause);
	}

}

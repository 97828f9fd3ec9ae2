package com.calnoria.services.implementations.exceptions;

import com.android.volley.VolleyError;

/**
 * Thrown when there is a network failure
 * 
 */
public class NetworkException extends ServiceException {

	/**
	 * Keeps the VolleyError as the cause, so callers can still inspect the underlying network
	 * failure.
	 */
	public NetworkException(VolleyError e) {
		super(e);
	}

}

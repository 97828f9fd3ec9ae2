package com.calnoria.services.implementations.exceptions;

import com.android.volley.VolleyError;

/**
 * Thrown when the server returns an error
 * 
 */
public class ServerException extends ServiceException {

	/**
	 * The VolleyError passed in is kept as the cause, so its NetworkResponse data stays reachable.
	 */
	public ServerException(VolleyError e) {
		super(e);
	}

}

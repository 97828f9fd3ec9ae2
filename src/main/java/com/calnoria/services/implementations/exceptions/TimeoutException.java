package com.calnoria.services.implementations.exceptions;

import com.android.volley.VolleyError;

/**
 * Thrown when a connection timeout occurs
 * 
 */
public class TimeoutException extends ServiceException { 

	/**
	 * The VolleyError passed in is kept as the cause, so timeout details are preserved.
	 */
	public TimeoutException(VolleyError e) {
		super(e);
	}

}

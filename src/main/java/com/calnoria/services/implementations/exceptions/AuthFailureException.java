package com.calnoria.services.implementations.exceptions;

import com.android.volley.VolleyError;

/**
 * Thrown when there is an authentication failure
 * 
 */
public class AuthFailureException extends ServiceException {

	/**
	 * Wraps the VolleyError as the cause, so the original Volley failure stays reachable through
	 * getCause().
	 */
	public AuthFailureException(VolleyError e) {
		super(e);
	}

}

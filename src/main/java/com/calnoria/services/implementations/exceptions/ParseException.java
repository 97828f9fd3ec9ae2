package com.calnoria.services.implementations.exceptions;

import com.android.volley.VolleyError;

/**
 * Thrown when there is a response parsing failure
 * 
 */
public class ParseException extends ServiceException {

	/**
	 * The VolleyError passed in becomes the cause, which preserves the parse error details.
	 */
	public ParseException(VolleyError e) {
		super(e);
	}

}

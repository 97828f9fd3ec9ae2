package com.calnoria.services.exceptions;

/**
 * Exception for missing information in the configuration.
 * 
 */
public class MissingConfigException extends Exception {

	/**
	 * The message should name the missing configuration entry, since this class carries no other
	 * detail.
	 */
	public MissingConfigException(String message) {
		super(message);
	}
}

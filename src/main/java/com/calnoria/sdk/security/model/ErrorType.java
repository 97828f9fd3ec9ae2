package com.calnoria.sdk.security.model;

/**
 * Enumeration defining different error types.
 * 
 */
public enum ErrorType {

	/**
	 * Used when a failure fits none of the more specific types below.
	 */
	UNKNOWN,
	CREDENTIALS,
	NETWORK,
	ACCESS,
	EXPIRED_TOKEN;
}

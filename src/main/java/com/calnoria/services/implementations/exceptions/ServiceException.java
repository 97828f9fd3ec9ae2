package com.calnoria.services.implementations.exceptions;

/**
 * Generic Service Exception (Base for other service exceptions)
 * 
 */
public class ServiceException extends Exception {

	/**
	 * Accepts any Throwable and stores it as the cause, so subclasses only need to pass their
	 * error through.
	 */
	public ServiceException(Throwable e) {
		super(e);
	}

}

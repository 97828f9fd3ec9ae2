/*
 * Holds a failed call's category from Type, a numeric status code and a message; the two-argument
 * constructor sets the code to 0, and toString joins all three for logging.
 */
package com.calnoria.services.implementations;

public class ServiceError {
	
	public enum Type {
		/**
		 * nothing has changed since the last request
		 */
		NOT_MODIFIED,
		
		/**
		 * connectivity error
		 */
		NO_NETWORK,
		
		/**
		 * connectivity error
		 */
		TIMEOUT,
		
		/**
		 * server send error code
		 */
		SERVER,
		
		UNKNOWN,
	}

	private final Type type;
	private final int statusCode;
	private final String message;

	public ServiceError(Type type, int statusCode, String message) {
		this.type = type;
		this.statusCode = statusCode;
		this.message = message;
	}		

	public ServiceError(Type type, String message) {
		this(type, 0, message);
	}		
	@Override
	public String toString() {
		return "Type:" + type.name() + " StatusCode: "+statusCode+" Message: " + message;
	}

	public String getMessage(){
		return message;
	}

	public Type getType() {
		return type;
	}
}

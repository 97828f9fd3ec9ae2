package com.calnoria.sdk.security.model;

/**
 * Interface used for callbacks on logout events.
 */
public interface UserLogoutResponse {
	
	/**
	 * Called when logout is successful.
	 */
	void onLogoutSuccess();
	
	/**
	 * Called when log out has failed.
	 * 
	 * @param errorType - what type of error happend.
	 * @param message - error message.
	 */
	void onLogoutFailed(ErrorType errorType, String message);

}

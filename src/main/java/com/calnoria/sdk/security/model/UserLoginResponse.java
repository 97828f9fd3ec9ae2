package com.calnoria.sdk.security.model;

/**
 * Interface used for callbacks on user logins event.
 */
public interface UserLoginResponse {

	/**
	 * Called on a successful login.
	 * 
	 * @param user - The user which the user access provider should try to get the users access rights for.
	 */
	void onLoginSuccess(User user);

	/**
	 * Called on a failed login
	 * 
	 * @param errorType - what type of error happend.
	 * @param message - error message.
	 */
	void onLoginFailed(ErrorType errorType, String message);

}

package com.calnoria.sdk.security.model;

/**
 * Callback for the result of UserAccessProvider.updateUserAccess; one of the two methods reports
 * the outcome.
 */
public interface UserAccessResponse {

	/**
	 * Called when user is successfully updated with issues access. 
	 * @param userAccess The updated user access.
	 */
	void onUserAccessUpdateSuccess(UserAccess userAccess);
	
	/**
	 * Called when user is not updated with issues access.
	 * @param errorType What type of error happend.
	 * @param message Description of the error.
	 */
	void onUserAccessUpdateFailed(ErrorType errorType, String message);

}

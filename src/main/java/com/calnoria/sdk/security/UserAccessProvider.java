package com.calnoria.sdk.security;

import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserAccessResponse;

/**
 * The UserAccessProvider needs to be implemented by the clients perfered 
 * User access provider. Its main purpose is to check if the logged in user 
 * has access to a given resource, identified by a provider specific access id.
 *
 */
public interface UserAccessProvider {
	
	/**
	 * The ID used to identify the User Access Provider.
	 * @return ID used to identify the User Access Provider. Can be any string as long as the client change this between changed 
	 * providers.
	 */
	String getId();
	
	/**
	 * @return The title for the 'link' that will take the user to the service to reguster etc.
	 */
	String getAccountLinkTitle();
	
	/**
	 * @return the URL of the page that allows a user to register for the service etc.
	 */
	String getAccountLinkUrl();
	
	
	/** 
	 * Will update the user access for the given access id.
	 * 
	 * @param user Details about user for access.
	 * @param accessId ID that identifies the object that should be checked.
	 * @param responseHandler The handler to call with the users access when calling {@link UserAccessResponse#onUserAccessUpdateSuccess(UserAccess)}
	 */
	void updateUserAccess(User user, String accessId, UserAccessResponse responseHandler);

}

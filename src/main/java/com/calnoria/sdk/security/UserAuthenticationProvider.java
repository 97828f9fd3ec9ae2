package com.calnoria.sdk.security;

import com.calnoria.sdk.security.model.LegalNotesResponse;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.sdk.security.model.UserLogoutResponse;

/**
 * The UserAuthenticationProvider needs to be implemented by the clients perfered 
 * User autentication  provider. Its main purpose is to log in a user with a given 
 * user name and a password so that the UserAccessProvider can check a resource 
 * access credentials. 
 *
 */
public interface UserAuthenticationProvider {

	/**
	 * The ID used to identify the User Authentication Provider. 
	 * @return ID used to identify the User Authentication Provider.
	 * Can be any string as long as the client change this between changed 
	 * providers.
	 */
	String getId();
	
	/** 
	 * Will authenticate the user with a user name and password.
	 * When the user is authenticated successfully the provide should store the authentication keys that will prove to the 
	 * UserAccessProvider that the user has access when calling {@link UserAccessProvider#updateUserAccess(User, String, UserAccessResponse)} and
	 * thes keys should be attached to the User object passed in for the response.
	 * 
	 * @param userName - Users username.
	 * @param password - Users cleartext password.
	 * @param responseHandler - The handler to call with the user when calling {@link UserLoginResponse#onLoginSuccess(User)}
	 */
	void login(String userName, String password, UserLoginResponse responseHandler);

	/**
	 * Should logout user and clean up his credentials.
	 * @param handler - Response handle to notify when user is logged out.
	 */
	void logout(UserLogoutResponse handler);

	/**
	 * @return True if user is logged in to the provider, false otherwise.
	 */
	boolean isLoggedIn();

	/**
	 * @return Resource id to the icon providers subscriptions page in the App.
	 */
	int getSubscriptionPageIconResource();
	
	/**
	 * Get the legal notes of the current provider.
	 * @param responseHandler - response handler that will handle when the legal notes are fetched.
	 */
	void getLegalNotes(LegalNotesResponse responseHandler);
	
}

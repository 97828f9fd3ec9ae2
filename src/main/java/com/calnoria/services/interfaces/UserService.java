package com.calnoria.services.interfaces;

import com.calnoria.sdk.security.UserAccessProvider;
import com.calnoria.sdk.security.UserAuthenticationProvider;
import com.calnoria.sdk.security.model.LegalNotesResponse;
import com.calnoria.sdk.security.model.Product;
import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.sdk.security.model.UserLogoutResponse;
import com.calnoria.services.implementations.UserServiceImpl;

import java.util.List;
import java.util.Map;

/**
 * Use this service to interact with user operations.
 */
public interface UserService {
	/**
	 * Listeners are told when the login state changes, which includes login and logout.
	 */
	void addLoginStateChangeListener(UserServiceImpl.OnLoginStateChanged listener);

	/**
	 * Authentication providers are keyed by name; login picks a provider by that same name, and an
	 * unknown name is reported to the response as an error. Access providers are a separate map
	 * with their own names. isLoggedIn with an empty scope means any user; the version without
	 * arguments checks the same thing. getSubscriptionPageIconResourceId returns 0 when no icon is
	 * mapped, so 0 must not be used as a real resource id. logout also clears user access data, so
	 * hasUserAccess can change after it. updateUserAccess reports back through its listener rather
	 * than a return value.
	 */
	Map<String, UserAuthenticationProvider> getAuthenticationProviders();

	/**
	 * Looks up an access provider by the name it was added under with addAccessProvider.
	 */
	UserAccessProvider getUserAccessProvider(String providerName);

	/**
	 * Adds the authentication provider with the given name
	 * @param providerName The name of the authentication provider
	 * @param authenticationProvider The authentication provider to add
	 */
	void addAuthenticationProvider(String providerName, UserAuthenticationProvider authenticationProvider);

	/**
	 * Adds an access provider with a given name to the access providers map.
	 *
	 * @param accessProviderName the access provider name
	 * @param accessProvider	the access provider instance
	 */
	void addAccessProvider(String accessProviderName, UserAccessProvider accessProvider);

	/**
	 * Tries to log in the user with the given username and password to the authentication provider with the given name.
	 * If there is no authentication provider with the given name, the response will be called with an error.
	 *
	 * @param username 					The username
	 * @param password 					The password
	 * @param authenticationProviderName The authentication provider to login with the provided user credentials
	 */
	void login(
		String username,
		String password,
		String authenticationProviderName,
		UserLoginResponse response
	);

	/**
	 * Returns the resource id for a "member access status" icon associated with a page id.
	 *
	 * If the page id has an icon associated with it, the method will return the associated icon resource id.
	 * If there is no icon associated return 0.
	 *
	 * @param id - A page id representing a "member access status" icon
	 * @return A resource id associated with the page id, 0 if there is no icon associated
	 */
	int getSubscriptionPageIconResourceId(String id);

	/**
	 * Logouts the user of the given scope and removes the cached credentials.
	 * Also removes all user access data from the device.
	 * Executes the call back (success or failure).
	 */
	void logout(
		String scope,
		UserLogoutResponse listener
	);

	/**
	 * Returns the user info for the given scope
	 *
	 * @param scope The user scope
	 * @return The user info
	 */
	User getUser(String scope);

	/**
	 * Checks if a user is logged in with the given scope.
	 * If an empty scope is provided check if at least one user has been logged in, otherwise return false for the
	 * unkown scoped user
	 * @param scope The scope of the user. if empty check if any user scopes have been logged in
	 */
	boolean isLoggedIn(String scope);

	/**
	 * Checks if any user has been logged in
	 */
	boolean isLoggedIn();

	/**
	 * Returns boolean value that indicates if you can access a resource identified by the provided identifiers
	 *
	 * @param idFields   Map with a custom set of id fields.
	 * @return boolean value indicated if has user access to the provided identifiers
	 */
	boolean hasUserAccess(Map<String, List<String>> idFields);

	/**
	 *
	 * @return Map with provider names
	 */
	Map<String, List<String>> getUserAccessIds();

	/**
	 * Downloads the user access data for all available user accounts and adds the user access data to the cache.
	 */
	void updateUserAccess(final UserServiceImpl.OnUserAccessUpdatedResponse listener);

	/**
	 * Gets the userproducts for a given user provider
	 *
	 * @param userProviderId The user provider for which the user products are constrained
	 * @return The user products
	 */
	List<Product> getUserAccess(String userProviderId);

	/**
	 * Load the legal terms with the provided local string and calls callback with result
	 *
	 * @param locale The locale of the legal terms
	 * @param listener The callback receiving the result
	 */
	void getLegalTerms(String locale, LegalNotesResponse listener);

}

package com.calnoria.services.implementations;

import android.app.Application;
import android.util.Log;

import com.calnoria.sdk.security.UserAccessProvider;
import com.calnoria.sdk.security.UserAuthenticationProvider;
import com.calnoria.sdk.security.model.ErrorType;
import com.calnoria.sdk.security.model.LegalNotesResponse;
import com.calnoria.sdk.security.model.Product;
import com.calnoria.sdk.security.model.User;
import com.calnoria.sdk.security.model.UserAccess;
import com.calnoria.sdk.security.model.UserAccessResponse;
import com.calnoria.sdk.security.model.UserLoginResponse;
import com.calnoria.sdk.security.model.UserLogoutResponse;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.interfaces.CustomApplication;
import com.calnoria.services.interfaces.UserService;
import com.calnoria.services.model.config.Configuration;
import com.calnoria.services.utils.JsonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * This is an implementation of the UserService interface.
 * It is responsible for keeping the ProductAccess up to date
 */
public class UserServiceImpl implements UserService {
    private static final String LOG_TAG = "UserServiceImpl";
    private static final String USER_DB_KEY_PREFIX = "user_";
    private static final String USERACCESS_DB_KEY_PREFIX= "useraccess_";

    private final Map<String, User> userHash = new HashMap<String, User>();
    private final Map<String, UserAccess> userAccessHash = new HashMap<String, UserAccess>();
    private final Map<String, UserAuthenticationProvider> authenticationProviders = new HashMap<String, UserAuthenticationProvider>();
    private final Map<String, UserAccessProvider> userAccessProviders = new HashMap<String, UserAccessProvider>();
    private final List<OnLoginStateChanged> loginStateListeners = new ArrayList<OnLoginStateChanged>();

    public interface OnLoginStateChanged {
        void onLogin(String provider);
        void onLogout(String provider);
    }

    public interface OnUserAccessUpdatedResponse {
        void onUserAccessUpdated();
    }

    /**
     * We create the UserServiceImpl class.
     * @param configuration configuration object with all parsed data.
     * @param application application object, which is casted to CustomApplication which will
     *                     register each AuthenticationProvider and UserAccessProvider subclass
     */
    public UserServiceImpl(Configuration configuration, Application application) {

        // Providers are registered only through CustomApplication. With any other Application, no
        // providers exist and every login fails with UNKNOWN.
        if(application instanceof CustomApplication) {
            ((CustomApplication) application).registerUserServiceModules(configuration, this);
        }
    }

    /**
     *Handles the authentication and user access flow. it first calls the login method
     * on AuthenticationProvider and when login is success, we update the user access so we
     * have it available.
     * @param providerId   name of provider
     * @param username     name of user
     * @param password     password of user
     * @param callback  response callback
     */
    @Override
    public void login(String providerId, String username, String password, final UserLoginResponse callback) {
        final UserAuthenticationProvider authenticationProvider = this.authenticationProviders.get(providerId);
        final UserAccessProvider accessProvider = this.userAccessProviders.get(providerId);

        // Both providers must be registered under the same id. If either is missing, the login
        // fails before the provider is ever contacted.
        if(authenticationProvider != null && accessProvider != null) {

            // The user is saved only after the provider confirms the login. The access update that
            // follows needs that saved user, so the order of these steps matters.
            authenticationProvider.login(username, password, new UserLoginResponse() {
                @Override
                public void onLoginSuccess(final User user) {
                    //Store the user to local
                    saveUserToLocal(providerId, user);

                    //Immediately update the user access
                    accessProvider.updateUserAccess(getUser(providerId), "", new UserAccessResponse() {
                        // Reached only after a successful login. The user has already been saved,
                        // so getUser returns that same user from the in-memory hash.
                        @Override
                        public void onUserAccessUpdateSuccess(UserAccess userAccess) {
                            //Store the access to local
                            saveUserAccessToLocal(providerId, userAccess);
                            callback.onLoginSuccess(user);
                            notifyLoginStateChangeListenerOnLoggedIn(providerId);
                        }

                        // A failed access update still reports the login as successful, and
                        // listeners still get onLogin. Nothing is saved, so getUserAccess later
                        // returns whatever was stored before, or an empty UserAccess.
                        @Override
                        public void onUserAccessUpdateFailed(ErrorType error, String message) {
                            callback.onLoginSuccess(user);
                            notifyLoginStateChangeListenerOnLoggedIn(providerId);
                        }
                    });
                }

                @Override
                public void onLoginFailed(ErrorType error, String message) {
                    callback.onLoginFailed(error, message);
                }
            });
        } else {
            callback.onLoginFailed(ErrorType.UNKNOWN, "Authentication provider and/or UserAccess provider'" +providerId+ "' not found");
        }
    }

    @Override
    public void logout(final String providerId, final UserLogoutResponse callback) {
        // Local user and access data are cleared before the provider is contacted. They stay
        // cleared even if no provider is found or the provider logout fails.
        UserAuthenticationProvider provider = this.authenticationProviders.get(providerId);
        //Clear user and useraccess from local
        removeUserAndUserAccessFromLocal(providerId);

        if(provider != null) {
            //Do provider logout
            provider.logout(new UserLogoutResponse() {
                // Listeners get onLogout only when the provider logout succeeds. A failed logout
                // has already lost its local data but sends no notification.
                @Override
                public void onLogoutSuccess() {
                    callback.onLogoutSuccess();
                    notifyLoginStateChangeListenerOnLoggedOut(providerId);
                }

                @Override
                public void onLogoutFailed(ErrorType error, String message) {
                    callback.onLogoutFailed(error, message);
                }
            });
        } else {
            callback.onLogoutFailed(ErrorType.UNKNOWN, "Authentication provider '" +providerId+ "' not found");
        }
    }

    /**
     * Checks if user is logged in for any of the plugged providers
     * @return a boolean telling if user is logged in or not.
     */
    @Override
    public boolean isLoggedIn() {
        // The loop never stops early. Each provider that is not logged in must still have its
        // cached user and access cleared, so one logged-in provider does not end the check.
        boolean isLoggedIn = false;

        // For all used authentication providers we check if they are logged in
        for (UserAuthenticationProvider userAuthenticationProvider : this.authenticationProviders.values()) {
            if(userAuthenticationProvider.isLoggedIn()) {
                isLoggedIn = true;
            } else {
                //Remove cached user and useraccess if not logged in
                removeUserAndUserAccessFromLocal(userAuthenticationProvider.getId());
            }
        }
        return isLoggedIn;
    }

    /**
     * Checks if user is logged in for the given provider
     * @param provider name of provider
     * @return true if logged in, false if not
     */
    @Override
    public boolean isLoggedIn(String provider) {
        // The provider must be registered under this id. There is no null check here.
        return this.authenticationProviders.get(provider).isLoggedIn();
    }

    @Override
    public void addAuthenticationProvider(String id, UserAuthenticationProvider provider) {
        this.authenticationProviders.put(id, provider);
    }

    @Override
    public void addAccessProvider(String id, UserAccessProvider userAccessProvider) {
        this.userAccessProviders.put(id, userAccessProvider);
    }

    /**
     * Gets the stored user for the given provider
     * @param  provider id of provider
     * @return a user object with user information, or null if it does not exist.
     */
    @Override
    public User getUser(String provider) {
        return this.getUserFromLocal(provider);
    }

    /**
     * Goes through all requested user access providers and returns true if the products of a
     * provider contain one of the requested products, else it returns false
     *
     * @param productMessage
     *      product IDs per provider
     * @return boolean if the hash message has access
     */
    @Override
    public boolean hasUserAccess(Map<String, List<String>> productMessage) {
        // The keys are provider ids, and each maps to the product ids being asked about. Ids with
        // no registered access provider are skipped. An empty map returns false.
        for(String userId : productMessage.keySet()) {
            if (this.userAccessProviders.containsKey(userId)) {
                // This is never null: a missing or unreadable stored value yields an empty
                // UserAccess, which grants nothing.
                List<Product> userProducts = getUserAccessFromLocal(userId).getProducts();
                List<String> list = productMessage.get(userId);
                for(String item : list) {
                    for(Product p : userProducts) {
                        if(p.getId().equals(item)) {
                            // Any single match grants access. For example, asking {"p1": ["a",
                            // "b"]} returns true if provider p1 holds product "b".
                            return true;
                        }

                    }
                }
            }
        }
        Log.w(LOG_TAG, "No access found");
        return false;
    }

    /**
     * Get user access for the given provider ID
     *
     * @param id
     *          id of the provider whose access we wish to fetch
     * @return the products the user has access to
     */
    @Override
    public List<Product> getUserAccess(String id) {
        return  this.getUserAccessFromLocal(id).getProducts();
    }

    @Override
    public Map<String, List<String>> getUserAccessIds() {
        //Extract all the providers (ids) that contains userAccess (products)
        Map<String, List<String>> ids = new HashMap<String, List<String>>();

        // Every registered access provider gets an entry, even when it has no products. In that
        // case its list is empty.
        for (String p : userAccessProviders.keySet()) {
            List<Product> products = getUserAccess(p);
            List<String> productIds = new ArrayList<String>();
            for (Product product : products) {
                productIds.add(product.getId());
            }
            ids.put(p, productIds);
        }
        return ids;
    }

    /**
     * Gets the user access provider
     *
     * @param id id of provider
     * @return userAccessProvider
     */
    @Override
    public UserAccessProvider getUserAccessProvider(String id) {
        return this.userAccessProviders.get(id);
    }

    @Override
    public void getLegalTerms(String provider, LegalNotesResponse callback) {
        this.authenticationProviders.get(provider).getLegalNotes(callback);
    }

    @Override
    public void addLoginStateChangeListener(OnLoginStateChanged onLoginStateChanged) {
        // Nothing prevents a listener from being added twice, and listeners cannot be removed.
        this.loginStateListeners.add(onLoginStateChanged);
    }

    private void notifyLoginStateChangeListenerOnLoggedOut(String providerId) {
        for (OnLoginStateChanged loginStateListener : loginStateListeners) {
            // Null entries are skipped. Listeners are called in the order they were added, and a
            // listener added twice is called twice.
            if(loginStateListener != null)  {
                loginStateListener.onLogout(providerId);
            }
        }
    }

    private void notifyLoginStateChangeListenerOnLoggedIn(String providerId) {
        for (OnLoginStateChanged loginStateListener : loginStateListeners) {
            if(loginStateListener != null)  {
                loginStateListener.onLogin(providerId);
            }
        }
    }

    /**
     * Updates all userAccess for all userAccess providers, with asynchronous result
     * @param callback response callback
     */
    @Override
    public void updateUserAccess(final OnUserAccessUpdatedResponse callback) {
        // The callback runs once for each provider whose update succeeds, not once overall. It is
        // never called for a failed provider, so with no providers it is never called at all.
        for (Map.Entry<String,UserAccessProvider> userAccessProviderEntry : userAccessProviders.entrySet()) {
            final String providerId = userAccessProviderEntry.getKey();
            UserAccessProvider userAccessProvider = userAccessProviderEntry.getValue();

            userAccessProvider.updateUserAccess(getUser(providerId), "", new UserAccessResponse() {
                @Override
                public void onUserAccessUpdateSuccess(UserAccess userAccess) {
                    Log.d(LOG_TAG, "onUserAccessUpdateSuccess Provider: '"+providerId+"' productAccess: " + userAccess.getProducts().toString());

                    //Save the useraccess to local
                    saveUserAccessToLocal(providerId, userAccess);
                    callback.onUserAccessUpdated();
                }

                @Override
                public void onUserAccessUpdateFailed(ErrorType error, String message) {
                    Log.d(LOG_TAG, "onUserAccessUpdateFailed Provider: " + providerId + "' message: " + message);
                    //Only if the token has expired do we remove it from local, for other errors
                    //we keep the old user and user access
                    if(error == ErrorType.EXPIRED_TOKEN) {
                        notifyLoginStateChangeListenerOnLoggedOut(providerId);
                        removeUserAndUserAccessFromLocal(providerId);
                    }
                }
            });
        }
    }

    @Override
    public Map<String, UserAuthenticationProvider> getAuthenticationProviders() {
        // This returns the live map, not a copy, so changes made by the caller affect this
        // service.
        return this.authenticationProviders;
    }

    @Override
    public int getSubscriptionPageIconResourceId(String provider) {
        return this.authenticationProviders.get(provider).getSubscriptionPageIconResource();
    }

//*******************LOCAL PRIVATE METHODS****************************************************************************************************

    private User getUserFromLocal(String providerId) {
        User user = this.getUserFromHash(providerId);

        if(user == null) {
            ObjectMapper mapper = JsonHelper.getObjectMapper();

            // Try first persistent storage
            JsonNode userNode = ServiceFactory.getPersistentStorage().get(USER_DB_KEY_PREFIX + providerId);

            if (userNode == null) {
                // If not found in persistent storage, try the cache store
                userNode = ServiceFactory.getCacheStorage().get(USER_DB_KEY_PREFIX + providerId);
            }

            //Read the value from the node and transform to User, if not found return null
            try {
                // A missing value or one that fails to parse both give null, which callers treat
                // as no user.
                user = userNode != null ? mapper.readValue(userNode, User.class) : null;
            } catch (IOException e) {
                e.printStackTrace();
                user = null;
            }
        }

        return user;
    }

    // Returns null if the userhash is not found
    private User getUserFromHash(String providerId) {
        // The result is null both when the id is absent and when it was stored with a null user.
        return this.userHash.containsKey(providerId) ? this.userHash.get(providerId) : null;
    }

    private void saveUserToLocal(String providerId, User user) {
        this.updateUserHash(providerId, user);

        //Store to local

        // Convert the user to a node
        ObjectMapper mapper = JsonHelper.getObjectMapper();
        JsonNode userNode = mapper.valueToTree(user);
        // The key is the prefix plus the provider id; for provider "abc" it is "user_abc". Only
        // persistent storage is written. The cache store is only read as a fallback and cleared on
        // removal.
        ServiceFactory.getPersistentStorage().createOrUpdate(USER_DB_KEY_PREFIX + providerId, userNode);
    }

    private void updateUserHash(String providerId, User user) {
        this.userHash.put(providerId, user);
    }

    /**
     * Gets the useraccess with the providerId, tries to get it from two levels.
     * - First, it tries to get from hash (quickest way, no serialization/deserialization)
     * -Then if user is not found in hash, it tries to get it from local storage
     *
     * @param providerId id of provider
     * @return UserAccess
     */
    private UserAccess getUserAccessFromLocal(String providerId) {
        UserAccess userAccess = getUserAccessFromHash(providerId);

        if(userAccess == null) {
            ObjectMapper mapper = JsonHelper.getObjectMapper();
            JsonNode userAccessNode = ServiceFactory.getPersistentStorage().get(USERACCESS_DB_KEY_PREFIX + providerId);

            if (userAccessNode == null) {
                userAccessNode = ServiceFactory.getCacheStorage().get(USERACCESS_DB_KEY_PREFIX + providerId);
            }

            if(userAccessNode != null) {
                //Read the value from the node and transform to UserAccess
                try {
                    userAccess = mapper.readValue(userAccessNode, UserAccess.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    userAccess = new UserAccess();
                }
            } else {
                userAccess = new UserAccess();
            }
        }
        return userAccess;
    }

    private UserAccess getUserAccessFromHash(String providerId) {
        return this.userAccessHash.containsKey(providerId) ? this.userAccessHash.get(providerId) : null;
    }

    private void saveUserAccessToLocal(String providerId, UserAccess userAccess) {
        updateUserAccessHash(providerId, userAccess);
        //Store to local
        ObjectMapper mapper = JsonHelper.getObjectMapper();

        JsonNode userNode = mapper.valueToTree(userAccess);
        // Stored under "useraccess_" plus the provider id, for example "useraccess_abc". Only
        // persistent storage is written.
        ServiceFactory.getPersistentStorage().createOrUpdate(USERACCESS_DB_KEY_PREFIX + providerId, userNode);
    }

    private void updateUserAccessHash(String providerId, UserAccess userAccess) {
        this.userAccessHash.put(providerId, userAccess);
    }

    /**
     * This clears every place a value can be read from: both hashes and both stores. A later
     * lookup therefore finds no user and an empty UserAccess.
     */
    private void removeUserAndUserAccessFromLocal(String providerId) {
        this.userHash.remove(providerId);
        this.userAccessHash.remove(providerId);

        ServiceFactory.getPersistentStorage().remove(USER_DB_KEY_PREFIX + providerId);
        ServiceFactory.getPersistentStorage().remove(USERACCESS_DB_KEY_PREFIX + providerId);
        ServiceFactory.getCacheStorage().remove(USER_DB_KEY_PREFIX + providerId);
        ServiceFactory.getCacheStorage().remove(USERACCESS_DB_KEY_PREFIX + providerId);
    }
}

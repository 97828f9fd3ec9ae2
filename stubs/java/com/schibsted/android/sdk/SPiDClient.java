/*
 * Stand-in for com.schibsted.android.sdk.SPiDClient of the SPiD sign-in SDK, which cannot be had.
 * The real client talks to the SPiD sign-in service; this stand-in also plays that service, with
 * one test account:
 *
 *     user (email) "reader@example.com", password "reader-test-1", user id "1001",
 *     name Test Reader.
 *
 * A wrong or empty password is refused ("invalid_user_credentials"), any other user name is
 * unknown ("unknown_user"). The account owns no product: the product check answers
 * {"data":{"result":false}} unless a test has called grantProduct(userId, productId) (tests only;
 * nothing in the app may call it). /terms answers with TERMS_HTML. Answers are delivered on the main looper, like the SDK's
 * callbacks. Only the members the app calls are here.
 */
package com.schibsted.android.sdk;

import com.schibsted.android.sdk.configuration.SPiDConfiguration;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;
import com.schibsted.android.sdk.listener.SPiDRequestListener;
import com.schibsted.android.sdk.request.SPiDApiGetRequest;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SPiDClient {

    /** The stand-in service's one account. */
    public static final String TEST_USER_ID = "1001";
    public static final String TEST_EMAIL = "reader@example.com";
    public static final String TEST_PASSWORD = "reader-test-1";
    public static final String TEST_GIVEN_NAME = "Test";
    public static final String TEST_FAMILY_NAME = "Reader";

    /** The terms of use the stand-in service hands out at /terms. */
    public static final String TERMS_HTML = "<p>Terms of use of the test sign-in service.</p>";

    /** Products the service holds for each user id; empty unless a test grants one. */
    private static final Map<String, Set<String>> grantedProducts = new HashMap<String, Set<String>>();

    private static SPiDClient instance;

    private SPiDConfiguration config;
    private SPiDAccessToken accessToken;

    public static synchronized SPiDClient getInstance() {
        if (instance == null) {
            instance = new SPiDClient();
        }
        return instance;
    }

    public void configure(SPiDConfiguration config) {
        this.config = config;
    }

    public SPiDConfiguration getConfig() {
        return config;
    }

    public synchronized SPiDAccessToken getAccessToken() {
        return accessToken;
    }

    /** Kept by a successful token request. */
    public synchronized void setAccessToken(SPiDAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public synchronized void clearAccessToken() {
        accessToken = null;
    }

    public synchronized boolean isAuthorized() {
        return accessToken != null;
    }

    public synchronized boolean isClientToken() {
        return accessToken != null && accessToken.getUserID() == null;
    }

    /** Asks the service for the signed-in user ("/me"). */
    public void getCurrentUser(SPiDRequestListener listener) {
        new SPiDApiGetRequest("/me", listener).executeAuthorizedRequest();
    }

    /** Ends the session on the service; the caller clears the local token. */
    public void apiLogout(final SPiDAuthorizationListener listener) {
        // Calls onComplete without asking any service and never fails, unlike the SDK, whose
        // logout is a request that can fail.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }

    /** Tests only: the service grants the product to the user. */
    public static synchronized void grantProduct(String userId, String productId) {
        Set<String> products = grantedProducts.get(userId);
        if (products == null) {
            products = new HashSet<String>();
            grantedProducts.put(userId, products);
        }
        products.add(productId);
    }

    /** Tests only: the service forgets every granted product. */
    public static synchronized void clearProducts() {
        grantedProducts.clear();
    }

    /** The service's product check. */
    public static synchronized boolean hasProduct(String userId, String productId) {
        Set<String> products = grantedProducts.get(userId);
        return products != null && products.contains(productId);
    }
}

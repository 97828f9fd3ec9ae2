/*
 * Stand-in for the access token of the SPiD sign-in SDK, which cannot be had: what
 * SPiDClient.getAccessToken() returns. A user token carries the user id.
 */
package com.schibsted.android.sdk;

public class SPiDAccessToken {

    private final String userID;

    /**
     * Holds only a user id, with no token string or expiry.
     */
    public SPiDAccessToken(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}

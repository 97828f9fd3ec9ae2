/*
 * Stand-in for com.schibsted.android.sdk.request.SPiDUserCredentialTokenRequest of the SPiD
 * sign-in SDK, which cannot be had: signs a user in with user name and password against the
 * stand-in service's one account (see SPiDClient) and keeps the user token in the client. A wrong
 * or empty password and an unknown user are refused through onSPiDException.
 */
package com.schibsted.android.sdk.request;

import android.os.Handler;
import android.os.Looper;

import com.schibsted.android.sdk.SPiDAccessToken;
import com.schibsted.android.sdk.SPiDClient;
import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.listener.SPiDAuthorizationListener;

public class SPiDUserCredentialTokenRequest {

    private final String username;
    private final String password;
    private final SPiDAuthorizationListener listener;

    public SPiDUserCredentialTokenRequest(String username, String password, SPiDAuthorizationListener listener) {
        this.username = username;
        this.password = password;
        this.listener = listener;
    }

    public void execute() {
        // No network here, so onIOException is never called, unlike the SDK's request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!SPiDClient.TEST_EMAIL.equalsIgnoreCase(username)) {
                    listener.onSPiDException(new SPiDException("unknown_user", "Unknown user"));
                } else if (!SPiDClient.TEST_PASSWORD.equals(password)) {
                    listener.onSPiDException(new SPiDException("invalid_user_credentials", "Invalid user credentials"));
                } else {
                    SPiDClient.getInstance().setAccessToken(new SPiDAccessToken(SPiDClient.TEST_USER_ID));
                    listener.onComplete();
                }
            }
        });
    }
}

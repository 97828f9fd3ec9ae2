/*
 * Stand-in for com.schibsted.android.sdk.listener.SPiDAuthorizationListener of the SPiD sign-in
 * SDK, which cannot be had: the outcome of a token request or a logout.
 */
package com.schibsted.android.sdk.listener;

import com.schibsted.android.sdk.exceptions.SPiDException;

import java.io.IOException;

public interface SPiDAuthorizationListener {

    void onComplete();

    void onSPiDException(SPiDException exception);

    void onIOException(IOException exception);

    void onException(Exception exception);
}

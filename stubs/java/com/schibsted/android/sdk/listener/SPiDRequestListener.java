/*
 * Stand-in for com.schibsted.android.sdk.listener.SPiDRequestListener of the SPiD sign-in SDK,
 * which cannot be had: the outcome of an API request.
 */
package com.schibsted.android.sdk.listener;

import com.schibsted.android.sdk.exceptions.SPiDException;
import com.schibsted.android.sdk.reponse.SPiDResponse;

import java.io.IOException;

public interface SPiDRequestListener {

    void onComplete(SPiDResponse result);

    void onSPiDException(SPiDException exception);

    void onIOException(IOException exception);

    void onException(Exception exception);
}

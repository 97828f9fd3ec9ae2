/*
 * Stand-in for com.schibsted.android.sdk.exceptions.SPiDException of the SPiD sign-in SDK, which
 * cannot be had: an error answer of the sign-in service, with its error code (e.g.
 * "invalid_user_credentials", "unknown_user", "access_denied") and description.
 */
package com.schibsted.android.sdk.exceptions;

import java.util.Collections;
import java.util.Map;

public class SPiDException extends Exception {

    private final String error;

    public SPiDException(String error, String description) {
        super(description);
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public Map<String, String> getDescriptions() {
        return Collections.singletonMap(error, getMessage());
    }
}

/*
 * Stand-in for com.schibsted.android.sdk.configuration.SPiDConfiguration of the SPiD sign-in
 * SDK, which cannot be had: the client id and server URL the app gives the client.
 */
package com.schibsted.android.sdk.configuration;

public class SPiDConfiguration {

    private final String clientID;
    private final String serverURL;
    private boolean debugMode;

    public SPiDConfiguration(String clientID, String serverURL) {
        this.clientID = clientID;
        this.serverURL = serverURL;
    }

    public String getClientID() {
        return clientID;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setDebugMode(boolean debugMode) {
        // Only stored here; the SDK's debug logging is absent.
        this.debugMode = debugMode;
    }
}

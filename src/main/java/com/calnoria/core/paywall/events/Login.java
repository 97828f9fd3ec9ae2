/*
 * Immutable request that carries a provider, a username, a password and a done and a fail
 * CallbackEvent. The constructor fixes all five values with no setters and no checks for null or
 * empty strings, and the getters return them exactly as given.
 */
package com.calnoria.core.paywall.events;

public class Login {

    private final String provider;
    private final String username;
    private final String password;
    private final CallbackEvent doneEvent;
    private final CallbackEvent failEvent;

    public Login(String provider, String username, String password, CallbackEvent doneEvent, CallbackEvent failEvent) {
        this.provider = provider;
        this.username = username;
        this.password = password;
        this.doneEvent = doneEvent;
        this.failEvent = failEvent;
    }

    public String getProvider() {
        return this.provider;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public CallbackEvent getDoneEvent() {
        return this.doneEvent;
    }

    public CallbackEvent getFailEvent() {
        return this.failEvent;
    }

}

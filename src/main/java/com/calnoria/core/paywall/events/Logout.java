/*
 * Immutable request that holds a provider string and a done and a fail CallbackEvent, stored as
 * given by the constructor with no validation and read back through getters.
 */
package com.calnoria.core.paywall.events;

public class Logout {

    private final String provider;
    private final CallbackEvent doneEvent;
    private final CallbackEvent failEvent;

    public Logout(String provider, CallbackEvent doneEvent, CallbackEvent failEvent) {
        this.provider = provider;
        this.doneEvent = doneEvent;
        this.failEvent = failEvent;
    }

    public String getProvider() {
        return this.provider;
    }

    public CallbackEvent getDoneEvent() {
        return this.doneEvent;
    }

    public CallbackEvent getFailEvent() {
        return this.failEvent;
    }

}

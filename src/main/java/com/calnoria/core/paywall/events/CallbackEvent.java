/*
 * Immutable pair of a callback function name and an event string, both fixed at construction and
 * read through getters.
 */
package com.calnoria.core.paywall.events;

public class CallbackEvent {

    private final String function;
    private final String event;

    public CallbackEvent(String callbackFunction, String event) {
        this.function = callbackFunction;
        this.event = event;
    }

    public String getFunction() {
        return this.function;
    }

    public String getEvent() {
        return this.event;
    }

}

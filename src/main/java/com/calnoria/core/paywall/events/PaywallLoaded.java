/*
 * Immutable holder for one int height, stored without any range check.
 */
package com.calnoria.core.paywall.events;

public class PaywallLoaded {

    private final int height;

    public PaywallLoaded(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

}

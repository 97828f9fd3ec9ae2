/*
 * Lets a home-screen view start and stop its data subscriptions.
 */
package com.calnoria.core.home;

public interface HomeScreenSubscribable {
    void subscribe();
    void unsubscribe();
}

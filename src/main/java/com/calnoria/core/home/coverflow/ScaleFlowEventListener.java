package com.calnoria.core.home.coverflow;

/**
 * Told when a ScaleFlow starts moving and when it has come to rest with no finger down.
 */
public interface ScaleFlowEventListener {

    void onScrollingStarted();

    /**
     * Not called while a finger is still down, even if the flow has stopped.
     */
    void onScrollingEnded();
}

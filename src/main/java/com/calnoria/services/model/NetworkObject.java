/*
 * Wraps a network result with its response headers; isModified defaults to true for a normal
 * result.
 */
package com.calnoria.services.model;

import java.util.Map;

public class NetworkObject<T> {
    public T object;
    public Map<String, String> headers;
    public boolean isModified = true;

    /**
     * Builds an empty result flagged unmodified, leaving object and headers null.
     */
    public static <T> NetworkObject<T> notModified() {
        NetworkObject<T> object = new NetworkObject<T>();
        object.isModified = false;
        return object;
    }
}

// Stand-in for the HTTP library the SDK ships with, written from its callers.
package com.sysaro.xutils.http;

import com.sysaro.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Response cache settings. The settings are only recorded: this stand-in keeps no cache, so every
 * request goes to the server.
 */
public class HttpCache {
    private static long defaultExpiry = 0;
    private final Map<HttpRequest.HttpMethod, Boolean> enabled = new HashMap<>();

    /**
     * Default cache expiry in ms.
     */
    public static void setDefaultExpiryTime(long expiry) {
        defaultExpiry = expiry;
    }

    /**
     * Turns caching for a method on or off.
     */
    public void setEnabled(HttpRequest.HttpMethod method, boolean enable) {
        enabled.put(method, enable);
    }
}

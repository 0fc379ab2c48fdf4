// Stand-in for the shipped (obfuscated) HTTP library, written from its callers.
package com.sysaro.xutils.c;

import com.sysaro.xutils.c.b.c_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Response cache settings. The settings are only recorded: this stand-in keeps no cache, so every
 * request goes to the server.
 */
public class a_2 {
    private static long defaultExpiry = 0;
    private final Map<c_2.a, Boolean> enabled = new HashMap<>();

    /**
     * Default cache expiry in ms.
     */
    public static void a(long expiry) {
        defaultExpiry = expiry;
    }

    /**
     * Turns caching for a method on or off.
     */
    public void a(c_2.a method, boolean enable) {
        enabled.put(method, enable);
    }
}

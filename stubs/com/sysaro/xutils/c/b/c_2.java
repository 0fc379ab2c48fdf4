// Stand-in for the shipped (obfuscated) HTTP library, written from its callers.
package com.sysaro.xutils.c.b;

/**
 * Holder of the request method enum.
 */
public class c_2 {
    public enum a {
        GET, POST
    }
}

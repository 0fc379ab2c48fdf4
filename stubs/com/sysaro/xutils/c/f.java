// Stand-in for the shipped (obfuscated) HTTP library, written from its callers.
package com.sysaro.xutils.c;

/**
 * Response of a successful request.
 */
public class f {
    /**
     * The response body, as a String.
     */
    public Object a;

    @Override
    public String toString() {
        return String.valueOf(a);
    }
}

// Stand-in for the shipped (obfuscated) HTTP library, written from its callers.
package com.sysaro.xutils.b;

/**
 * HTTP error: a status other than 2xx, or status 0 when the request never got an answer.
 */
public class b extends Exception {
    private final int status;

    public b(int status, String msg) {
        super(msg);
        this.status = status;
    }

    /**
     * The HTTP status code, 0 for a transport failure.
     */
    public int a() {
        return status;
    }
}

// Stand-in for the shipped (obfuscated) HTTP library, written from its callers.
package com.sysaro.xutils.c;

/**
 * Request callback. Both results are delivered on the main Looper.
 */
public abstract class d {
    private volatile String url;

    /**
     * Success (2xx): the response holds the body.
     */
    public abstract void a(f r);

    /**
     * Failure: the error holds the status, body is the response body (or the error text).
     */
    public abstract void a(com.sysaro.xutils.b.b e, String body);

    /**
     * Set by the request with the full url before it is sent.
     */
    public void b(String url) {
        this.url = url;
    }

    public String b() {
        return url;
    }
}

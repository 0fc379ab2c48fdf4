// Stand-in for the HTTP library the SDK ships with, written from its callers.
package com.sysaro.xutils.http;

/**
 * Response of a successful request.
 */
public class ResponseInfo {
    /**
     * The response body, as a String.
     */
    public Object result;

    @Override
    public String toString() {
        return String.valueOf(result);
    }
}

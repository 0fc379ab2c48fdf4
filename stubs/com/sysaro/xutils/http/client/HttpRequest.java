// Stand-in for the HTTP library the SDK ships with, written from its callers.
package com.sysaro.xutils.http.client;

/**
 * Holder of the request method enum.
 */
public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}

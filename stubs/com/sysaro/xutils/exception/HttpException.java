// Stand-in for the HTTP library the SDK ships with, written from its callers.
package com.sysaro.xutils.exception;

/**
 * HTTP error: a status other than 2xx, or status 0 when the request never got an answer.
 */
public class HttpException extends Exception {
    private final int status;

    public HttpException(int status, String msg) {
        super(msg);
        this.status = status;
    }

    /**
     * The HTTP status code, 0 for a transport failure.
     */
    public int getExceptionCode() {
        return status;
    }
}

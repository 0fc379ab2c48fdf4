// Stand-in for the HTTP library the SDK ships with, written from its callers.
package com.sysaro.xutils.http.callback;

import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;

/**
 * Request callback. Both results are delivered on the main Looper.
 */
public abstract class RequestCallBack {
    private volatile String url;

    /**
     * Success (2xx): the response holds the body.
     */
    public abstract void onSuccess(ResponseInfo responseInfo);

    /**
     * Failure: the error holds the status, body is the response body (or the error text).
     */
    public abstract void onFailure(HttpException error, String body);

    /**
     * Set by the request with the full url before it is sent.
     */
    public void setRequestUrl(String url) {
        this.url = url;
    }

    public String getRequestUrl() {
        return url;
    }
}

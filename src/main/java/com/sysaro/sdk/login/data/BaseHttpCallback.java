/*
 * Gives every login request callback a cancellation stamp and logs each outcome through
 * FileLogger. A shared generation counter is copied into each callback when it is constructed.
 * cancelAll bumps the counter, so every callback made earlier then reports isCancelled, while
 * callbacks made afterward do not.
 */
package com.sysaro.sdk.login.data;

import android.content.Context;

import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;
import com.sysaro.xutils.http.callback.RequestCallBack;

/**
 * Base of the login request callbacks (run on the main Looper). cancelAll() cancels every
 * callback created before it; subclasses check isCancelled() before acting.
 */
public class BaseHttpCallback extends RequestCallBack {
    private static volatile int generation = 0;

    /**
     * Example: with generation at 2, callback A is stamped 2. cancelAll makes the counter 3, so
     * A.isCancelled() is true, while a new callback B stamped 3 is not cancelled.
     */
    private final int createdIn = generation;

    @Override
    public void onSuccess(ResponseInfo r) {
        logResponse("http", r);
    }

    @Override
    public void onFailure(HttpException e, String body) {
        logResponse("http", e, body);
    }

    public boolean isCancelled() {
        return createdIn != generation;
    }

    public static void cancelAll() {
        generation++;
    }

    public void logResponse(String tag, HttpException e, String body) {
        // A null exception is logged as status=0, and a null body is printed as "null".
        FileLogger.log(tag, "failure " + getRequestUrl() + " status=" + (e == null ? 0 : e.getExceptionCode()) + " body=" + body);
    }

    public void logResponse(String tag, ResponseInfo r) {
        FileLogger.log(tag, "success " + getRequestUrl() + " body=" + (r == null ? null : r.result));
    }

    /**
     * The toast for a failed request: the text for the server's code in body, or fallback when
     * the body carries no positive code.
     */
    protected static String failureMessage(Context context, String body, String fallback) {
        int code = AppUtils.parseErrorCode(body);
        // A code of zero or below means no server code was found, so the caller's own text is
        // shown instead.
        return code > 0 ? AppUtils.getErrorMessage(context, code) : fallback;
    }

    /**
     * The url this callback answers.
     */
    public String getRequestInfo() {
        return getRequestUrl();
    }
}

package com.sysaro.sdk.login.data;

import android.content.Context;

import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.FileLogger;

/**
 * Base of the login request callbacks (run on the main Looper). cancelAll() cancels every
 * callback created before it; subclasses check isCancelled() before acting.
 */
public class BaseHttpCallback extends com.sysaro.xutils.c.d {
    private static volatile int generation = 0;

    private final int createdIn = generation;

    @Override
    public void a(com.sysaro.xutils.c.f r) {
        logResponse("http", r);
    }

    @Override
    public void a(com.sysaro.xutils.b.b e, String body) {
        logResponse("http", e, body);
    }

    public boolean isCancelled() {
        return createdIn != generation;
    }

    public static void cancelAll() {
        generation++;
    }

    public void logResponse(String tag, com.sysaro.xutils.b.b e, String body) {
        FileLogger.log(tag, "failure " + b() + " status=" + (e == null ? 0 : e.a()) + " body=" + body);
    }

    public void logResponse(String tag, com.sysaro.xutils.c.f r) {
        FileLogger.log(tag, "success " + b() + " body=" + (r == null ? null : r.a));
    }

    /**
     * The toast for a failed request: the text for the server's code in body, or fallback when
     * the body carries no positive code.
     */
    protected static String failureMessage(Context context, String body, String fallback) {
        int code = AppUtils.parseErrorCode(body);
        return code > 0 ? AppUtils.getErrorMessage(context, code) : fallback;
    }

    /**
     * The url this callback answers.
     */
    public String getRequestInfo() {
        return b();
    }
}

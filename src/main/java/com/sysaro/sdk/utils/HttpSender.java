package com.sysaro.sdk.utils;

import android.content.Context;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.xutils.a_2;
import com.sysaro.xutils.c.b.c_2;
import com.sysaro.xutils.c.d;
import com.sysaro.xutils.c.e;

/**
 * Sends a request to apiBaseUrl plus the path; the callback runs on the main Looper.
 */
public class HttpSender {
    public void send(Context ctx, String path, c_2.a method, e params, d callback) {
        new a_2().a(method, SdkConstants.apiBaseUrl + path, params, callback);
    }
}

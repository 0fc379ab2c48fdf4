/*
 * Hands a request to the xutils HttpUtils and builds the address by plain concatenation: with
 * apiBaseUrl "B" and path "p", the request goes to "Bp". A new HttpUtils is made for every call.
 */
package com.sysaro.sdk.utils;

import android.content.Context;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.xutils.HttpUtils;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.callback.RequestCallBack;
import com.sysaro.xutils.http.client.HttpRequest;

/**
 * Sends a request to apiBaseUrl plus the path; the callback runs on the main Looper.
 */
public class HttpSender {
    public void send(Context ctx, String path, HttpRequest.HttpMethod method, RequestParams params, RequestCallBack callback) {
        new HttpUtils().send(method, SdkConstants.apiBaseUrl + path, params, callback);
    }
}

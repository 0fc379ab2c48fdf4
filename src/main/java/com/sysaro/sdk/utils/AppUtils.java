/*
 * Stateless helpers for a connectivity check, reading a server error code, building an error
 * message, logging responses, URL encoding and reading the app label.
 */
package com.sysaro.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small app and network helpers.
 */
public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the network is treated as unavailable.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, so this yields false.
        return info != null && info.isConnected();
    }

    /**
     * The "code" of a JSON body, -1 when the body is not JSON or has no code.
     */
    public static int parseErrorCode(String body) {
        if (body == null) {
            return -1;
        }
        try {
            // For example, {"code":403} gives 403 and {} gives -1. Text that is not JSON throws
            // and also gives -1.
            return new JSONObject(body).optInt("code", -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * The message shown for a server error code.
     */
    public static String getErrorMessage(Context context, int code) {
        // The text is the same for every code; for example, 500 gives "请求失败，错误码：500".
        return "请求失败，错误码：" + code;
    }

    public static void logServerResponse(Context context, String url, String body, int code) {
        // Writes one line with the URL, code and body to FileLogger under the "http" tag.
        FileLogger.log("http", "url=" + url + " code=" + code + " body=" + body);
    }

    /**
     * URL-encodes s as UTF-8.
     */
    public static String encode(String s) {
        try {
            // URLEncoder turns spaces into "+", not "%20". UTF-8 is always supported by Java, so
            // the fallback that returns s unchanged is not reached in practice.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * The app label.
     */
    public static String getAppName(Application app) {
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }
}

/*
 * Writes to logcat under SdkConstants.sdkTag, and every call is dropped unless logEnabled is set.
 */
package com.sysaro.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;

/**
 * Debug log of the login and network flow, written while SdkSettings.logEnabled is set.
 */
public class FileLogger {

    public static void log(String msg) {
        log("", msg);
    }

    public static void log(String tag, String msg) {
        if (!SdkSettings.logEnabled) {
            return;
        }
        // With an empty tag only the message is logged, and a null message prints as "null".
        Log.d(SdkConstants.sdkTag, TextUtils.isEmpty(tag) ? String.valueOf(msg) : tag + ": " + msg);
    }
}

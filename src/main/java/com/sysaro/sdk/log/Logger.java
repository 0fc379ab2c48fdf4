/*
 * Writes SDK messages to Android logcat, with a verbose mode switched by isOpen. isOpen is true
 * when logMode is "Open". Otherwise it reads the device's Android ID once, compares it with the
 * first entry of list and caches the result in open. When the switch is off, logError, logInfo and
 * logDebug write only if the caller passes localLog, and any exception still writes the message.
 * Only logInfo calls record to store the caller's file and line in shared static fields before
 * info formats them.
 */
package com.sysaro.sdk.log;

import android.provider.Settings;
import android.util.Log;

import com.sysaro.sdk.XSDK;

/**
 * 日志工具
 */

public class Logger {

    private static String logMode = "";
    /**
     * Stays true until the Android ID check has run once. After that, isOpen returns the cached
     * open value without another lookup.
     */
    private static boolean firstTime = true;
    private static boolean open = false;
    private static String tag = " ";
    private static String file = " ";
    private static String method = " ";
    private static int line = 0;
    /**
     * Only element 0 is compared with the Android ID.
     */
    private static String[] list = {"0000000000000000"};

    private static String info(String log) {
        StringBuffer sb = new StringBuffer();
        sb.append("(").append(file).append(":").append(line).append(")").append(" :").append(log);
        return sb.toString();
    }

    public static void logError(String log, boolean localLog) {
        try {
            if (isOpen()) {
                Log.e("fty_edlog", log);
            }else if (localLog) {
                Log.e("fty_edlog", log);
            }
        } catch (Exception e) {
            Log.e("fty_edlog", log);
        }

    }

    /**
     * In a trace from new Throwable(), element 0 is the method that built it (logInfo), so element
     * 1 is logInfo's caller. The tag keeps the file name up to its first dot, so "Main.java" gives
     * "fty_Main". An exception is logged and leaves the fields partly updated.
     */
    private static void record(StackTraceElement[] elements) {
        try {
            file = elements[1].getFileName();
            tag = "fty_" + file.split("\\.")[0];
            method = elements[1].getMethodName();
            line = elements[1].getLineNumber();
        } catch (Exception e) {
            Log.e("fty_edlog", "e=" + e.toString());
        }
    }

    private static boolean isOpen() {
        if (logMode.equals("Open")){
            firstTime = true;
            return true;
        }
        if (!firstTime) {
            return open;
        }
        // If the lookup throws, the string "null" stays here, the comparison fails and open stays
        // false.
        String AndroidID = "null";
        try {
            try {
                AndroidID = Settings.System.getString(XSDK.getInstance().getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                Log.d("fty_edlog", "AndroidID=" + AndroidID);
            } catch (Exception e) {
                Log.e("fty_edlog", "get AndroidID error,e=" + e);
            }
            if (list[0].equals(AndroidID)) {
                open = true;
            }
            // Cleared even when the lookup failed, so a failed read is never retried.
            firstTime = false;
            return open;
        } catch (Exception e) {
            Log.e("fty_edlog", "Local log init error,e=" + e.toString());
            return false;
        }
    }

    public static void logInfo(String log, boolean localLog) {
        try {
            if (isOpen()) {
                // Must run here, directly inside logInfo, so that index 1 of the trace is the code
                // that called logInfo.
                record(new Throwable().getStackTrace());
                Log.i(tag, info(log));
            }else if (localLog) {
                Log.i("fty_edlog", log);
            }
        } catch (Exception e) {
            Log.i("fty_edlog", log);
        }
    }

    public static void logDebug(String log, boolean localLog) {
        try {
            if (isOpen()) {
                // With the switch on, debug messages go out at error level under the shared tag.
                Log.e("fty_edlog", log);
            }else if (localLog) {
                Log.d("fty_edlog", log);

            }
        } catch (Exception e) {
            Log.e("fty_edlog", "error,e=" + e);
            Log.d("fty_edlog", log);
        }
    }
}

/*
 * Reads and writes strings in private SharedPreferences files chosen by name. putString uses
 * apply, so the write reaches disk later, but a getString that follows already sees the new value.
 */
package com.sysaro.sdk.utils;

import android.content.Context;

import com.sysaro.sdk.XSDK;

/**
 * String values in named SharedPreferences files of XSDK's activity.
 */
public class SpUtils {

    public static String getString(String file, String key, String def) {
        return XSDK.getInstance().getActivity().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(String file, String key, String val) {
        XSDK.getInstance().getActivity().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString(key, val).apply();
    }
}

/*
 * Resolves resource ids by name and type in the package of XSDK's activity, which must be set
 * before any lookup.
 */
package com.sysaro.sdk.ui;

import android.content.Context;

import com.sysaro.sdk.XSDK;

/**
 * Looks up resource ids by name in the resources of XSDK's activity.
 */
public class ResUtils {

    private ResUtils() {
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        Context context = XSDK.getInstance().getActivity();
        // Android returns 0 when no resource of that name and type exists, and callers receive
        // that 0 unchanged.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

/*
 * Reads the registered network's operator code from TelephonyManager, turning a missing service or
 * a null answer into "" so callers never see null.
 */
package com.sysaro.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile network operator lookup.
 */
public class CarrierUtils {

    /**
     * MCC+MNC of the registered network, "" when unknown.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }
}

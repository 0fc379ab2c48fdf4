/*
 * Keeps per-user strings in one preferences file and derives bind-phone keys from the user name
 * that AccountStore reports. init must run first, because getUserName reads the stored context and
 * both bind methods go through getUserName.
 */
package com.sysaro.sdk.utils;

import android.content.Context;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.AccountStore;

/**
 * User-scoped values in SdkConstants.userPrefsFile, including the bind-phone state of the account
 * logged in last.
 */
public class UserSpUtils {
    private static final String BIND_PHONE_KEY = "bind_phone_";
    private static final String BIND_STATE_KEY = "bind_state_";

    /**
     * The application context set by init, so this static field never keeps an activity reachable.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * "" when absent.
     */
    public static String getString(Context ctx, String key) {
        return ctx.getSharedPreferences(SdkConstants.userPrefsFile, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context ctx, String key, String val) {
        ctx.getSharedPreferences(SdkConstants.userPrefsFile, Context.MODE_PRIVATE).edit().putString(key, val).apply();
    }

    /**
     * Name of the account logged in last, "" when none: a form login holds it in the current slot,
     * other logins in the last slot.
     */
    public static String getUserName() {
        AccountStore store = new AccountStore(context);
        Account last = store.getAccount(AccountStore.CURRENT_KEY);
        // The current slot wins when both slots hold an account.
        last = last != null ? last : store.getAccount(AccountStore.LAST_KEY);
        return last == null || last.username == null ? "" : last.username;
    }

    /**
     * Records the phone and bind state of the account logged in last.
     */
    public static void saveBindPhone(Context ctx, String phone, boolean bound) {
        String user = getUserName();
        // Keys carry the user name, e.g. "kate01" gets bind_phone_kate01 and bind_state_kate01 =
        // "true". The state is stored as text, not as a boolean.
        ctx.getSharedPreferences(SdkConstants.userPrefsFile, Context.MODE_PRIVATE).edit()
                .putString(BIND_PHONE_KEY + user, phone)
                .putString(BIND_STATE_KEY + user, String.valueOf(bound))
                .apply();
    }

    /**
     * Whether the bind state of the account logged in last is saved.
     */
    public static boolean hasSavedBindState(Context ctx) {
        // Checks only that the state key exists, not whether its value is true.
        return ctx.getSharedPreferences(SdkConstants.userPrefsFile, Context.MODE_PRIVATE).contains(BIND_STATE_KEY + getUserName());
    }
}

/*
 * Holds one process-wide set of client and device identity strings. Callers fill clientId,
 * clientKey and gameId, and initDeviceId derives deviceId. The values then flow into request
 * bodies through attachDeviceInfo and into page urls through buildQueryParams, which also reads
 * the current LoginManager account. The device id can be written to the device preferences file
 * and read back, so a caller can keep one id across launches.
 */
package com.sysaro.sdk.config;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.xutils.http.RequestParams;

import java.util.UUID;

/**
 * Client and device identity sent with login requests and appended to the web pages' urls.
 */
public class AccountStorage {
    private static AccountStorage instance;

    public String clientId = "";
    public String clientKey = "";
    public String gameId = "";
    public String deviceId = "";
    public String savedDeviceId = "";

    private AccountStorage() {
    }

    /**
     * Every caller gets the same object, so public fields set by one caller are seen by all the
     * others.
     */
    public static AccountStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountStorage.class) {
                if (instance == null) {
                    instance = new AccountStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Sets deviceId to the ANDROID_ID, or a random id when there is none.
     */
    public void initDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A random id differs on every call, so keeping a stable id across launches depends on
        // saving it with saveDeviceId and reading it back with getLastDeviceId.
        deviceId = TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }

    /**
     * The device id saved earlier, "" when none.
     */
    public String getLastDeviceId(Context context) {
        return context.getSharedPreferences(SdkConstants.devicePrefsFile, Context.MODE_PRIVATE)
                .getString(SdkConstants.deviceIdKey, "");
    }

    public void saveDeviceId(Context context, String id) {
        // apply updates memory at once and writes to disk in the background, so getLastDeviceId
        // sees the new id immediately in this process.
        context.getSharedPreferences(SdkConstants.devicePrefsFile, Context.MODE_PRIVATE).edit()
                .putString(SdkConstants.deviceIdKey, id).apply();
    }

    /**
     * Adds client_id and did to the request body.
     */
    public void attachDeviceInfo(RequestParams params) {
        params.addBodyParameter("client_id", clientId);
        params.addBodyParameter("did", deviceId);
    }

    /**
     * "client_id=..&did=..&suid=..&user_name=.." with URL-encoded values; suid and user_name are
     * those of the current account, "" when none.
     */
    public String buildQueryParams() {
        Account account = LoginManager.getInstance().currentAccount;
        // Example: with no logged-in account, clientId "1001" and deviceId "abc", the result is
        // "client_id=1001&did=abc&suid=&user_name=".
        String suid = account == null ? "" : account.suid;
        String userName = account == null ? "" : account.username;
        return "client_id=" + encode(clientId) + "&did=" + encode(deviceId)
                + "&suid=" + encode(suid) + "&user_name=" + encode(userName);
    }

    private static String encode(String s) {
        return AppUtils.encode(s == null ? "" : s);
    }
}

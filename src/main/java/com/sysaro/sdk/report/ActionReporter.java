/*
 * Sends game action logs to dcsUrl. report collects the log type, client id, device id and current
 * user into a sorted map, adds the role fields when a bundle is given, and hands the map to post.
 * post, which LifecycleReporter also uses, adds the time, signs the whole map, and sends every
 * field plus the sign through HttpClient, logging the answer under the given name.
 */
package com.sysaro.sdk.report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.SignUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Posts each game log type to dcsUrl with the client, device and user, plus the role fields when
 * a bundle is given. Signed; the answer is only logged.
 */
public class ActionReporter {

    /**
     * Role keys copied from the bundle; each one is sent, as an empty string when the bundle lacks
     * it.
     */
    private static final String[] ROLE_KEYS = {XSDK.LOG_KEY_SERVERID, XSDK.LOG_KEY_SERVERNAME,
            XSDK.LOG_KEY_LEVEL, XSDK.LOG_KEY_ROLEID, XSDK.LOG_KEY_ROLENAME};

    private ActionReporter() {
    }

    public static void report(Activity activity, int logType, Bundle bundle) {
        // Null when no one is logged in; suid and user name are then sent empty rather than left
        // out.
        Account account = com.sysaro.sdk.login.LoginManager.getInstance().currentAccount;
        Map<String, String> fields = new TreeMap<>();
        fields.put("type", String.valueOf(logType));
        fields.put("client_id", SdkSettings.clientId);
        fields.put("did", deviceId(activity));
        fields.put("suid", account == null ? "" : text(account.suid));
        fields.put("user_name", account == null ? "" : text(account.username));
        if (bundle != null) {
            for (String key : ROLE_KEYS) {
                // bundle.get returns a value of any stored type; text turns a number such as a
                // level into its string form and a missing key into an empty string.
                fields.put(key, text(bundle.get(key)));
            }
        }
        post(activity, fields, "action " + logType);
    }

    /**
     * The device id of AccountStorage, "" when there is no context or no id yet.
     */
    static String deviceId(Context context) {
        return context == null ? "" : text(AccountStorage.getInstance(context).deviceId);
    }

    /**
     * Adds time and the sign over all fields, then posts them to dcsUrl.
     */
    static void post(Context context, Map<String, String> fields, final String name) {
        // post changes the caller's map: time is added to it before the params are built and
        // signed.
        fields.put("time", System.currentTimeMillis() + "");
        List<NameValuePair> params = new ArrayList<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.add(new BasicNameValuePair(field.getKey(), field.getValue()));
        }
        // Signed over the same map, time included; sign is not in the map and comes last.
        params.add(new BasicNameValuePair("sign", SignUtils.sign(fields)));
        HttpClient.post(context, SdkConstants.dcsUrl, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                // The answer is only logged; nothing is retried.
                Logger.logDebug(name + " up success,json=" + json, true);
            }

            @Override
            public void onFailure(String code, String msg) {
                Logger.logError(name + " up error code=" + code + "    ,msg=" + msg, true);
            }
        });
    }

    private static String text(Object value) {
        // Turns null into an empty string, so every field is present in both the body and the
        // sign.
        return value == null ? "" : String.valueOf(value);
    }
}

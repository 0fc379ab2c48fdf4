/*
 * Reports a lifecycle code for the current client, device and user through ActionReporter.post,
 * which adds the time and sign and sends the request.
 */
package com.sysaro.sdk.report;

import android.content.Context;

import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.login.data.Account;

import java.util.Map;
import java.util.TreeMap;

/**
 * Posts a lifecycle code (2 resume, 3 stop, 4 release) to dcsUrl with the client, device and
 * user. Signed; the answer is only logged.
 */
public class LifecycleReporter {

    private LifecycleReporter() {
    }

    public static void report(Context context, int code) {
        Account account = com.sysaro.sdk.login.LoginManager.getInstance().currentAccount;
        Map<String, String> fields = new TreeMap<>();
        fields.put("code", String.valueOf(code));
        fields.put("client_id", SdkSettings.clientId);
        fields.put("did", ActionReporter.deviceId(context));
        // Only suid is sent, empty when no one is logged in or the account has none; unlike action
        // logs, there is no user name field.
        fields.put("suid", account == null || account.suid == null ? "" : account.suid);
        ActionReporter.post(context, fields, "lifecycle " + code);
    }
}

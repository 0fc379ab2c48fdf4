/*
 * Carries one account's server fields as strings and converts them to and from a JSON object,
 * using the same key names in both directions, for both server replies and local storage. fromJson
 * rejects objects without a suid, and isValid and isSaved test which fields are present.
 */
package com.sysaro.sdk.login.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logged-in account as the server returns it.
 */
public class Account {
    public String accessToken;
    public String expiresIn;
    public String suid;
    public String username;
    public String timestamp;
    public String signStr;
    public String targetServerId;
    public String comeFrom;
    public String verifyToken;
    public String autoStr;

    /**
     * The account carries an autoStr, so it can log in again without a password.
     */
    public boolean isSaved() {
        return !TextUtils.isEmpty(autoStr);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(suid);
    }

    /**
     * Null when json is null or holds no suid.
     */
    public static Account fromJson(JSONObject json) {
        // optString yields "" for a missing key, so every field of a parsed account is non-null,
        // and a stored account whose suid was empty never comes back.
        if (json == null || TextUtils.isEmpty(json.optString("suid"))) {
            return null;
        }
        Account account = new Account();
        account.accessToken = json.optString("access_token");
        account.expiresIn = json.optString("expires_in");
        account.suid = json.optString("suid");
        account.username = json.optString("username");
        account.timestamp = json.optString("timestamp");
        account.signStr = json.optString("sign");
        account.targetServerId = json.optString("targetServerId");
        account.comeFrom = json.optString("comeFrom");
        account.verifyToken = json.optString("verifyToken");
        account.autoStr = json.optString("autoStr");
        return account;
    }

    /**
     * A null field is left out of the object, because JSONObject.put with a null value removes the
     * key. fromJson then reads that key back as "", so a round trip turns null into "".
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", accessToken);
            json.put("expires_in", expiresIn);
            json.put("suid", suid);
            json.put("username", username);
            json.put("timestamp", timestamp);
            json.put("sign", signStr);
            json.put("targetServerId", targetServerId);
            json.put("comeFrom", comeFrom);
            json.put("verifyToken", verifyToken);
            json.put("autoStr", autoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

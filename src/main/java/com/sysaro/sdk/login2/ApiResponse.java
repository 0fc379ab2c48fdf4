/*
 * Parses a server reply of the form {"code", "message", "result"} into the package-visible fields
 * code, message and result. An empty reply, unparsable text or a missing key is logged through
 * Logger.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
  /**
   * Stays -1, with message and result staying null, when the reply is empty, unparsable or lacks
   * one of the three keys.
   */
  int code = -1;
  String message = null;
  JSONObject result = null;

  protected ApiResponse(String ret) {
    String err = null;
    if (TextUtils.isEmpty(ret)) {
      err = "get empty data...";
    } else {
      // Each "[]" becomes "{}", so a result sent as an empty array can still be read by
      // getJSONObject; the replacement also hits any "[]" inside string values.
      ret = ret.replace("[]", "{}");
      JSONObject json = null;
      try {
        json = new JSONObject(ret);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (json == null || !json.has("code") || !json.has("message") || !json.has("result")) {
        err = "not json... + result";
      } else {
        // If getInt succeeds but a later getter throws, code is already set while the later fields
        // keep their defaults.
        try {
          this.code = json.getInt("code");
          this.message = json.getString("message");
          this.result = json.getJSONObject("result");
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }

    if (err != null) {
      Logger.logInfo(err, true);
    }
  }
}

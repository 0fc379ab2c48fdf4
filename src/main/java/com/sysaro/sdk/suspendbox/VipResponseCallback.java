/*
 * Handles the server reply to the VIP state query: the result field holds a JSON string whose
 * sum_money replaces the local paid total. The dialog is shown when that total reaches maxMoney
 * while vipState is NotVIP; a failure is only logged.
 */
package com.sysaro.sdk.suspendbox;

import org.json.JSONException;
import org.json.JSONObject;

import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.HttpClient;

final class VipResponseCallback implements HttpClient.Callback {
    @Override
    public void onFailure(String code, String msg) {
        Logger.logError("code=" + code + "    ,msg=" + msg, true);
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            Logger.logDebug("vip_json=" + json, false);
            String dataStr = json.getString("result");
            // result is a JSON string that is parsed a second time, not a nested object.
            JSONObject data = new JSONObject(dataStr);
            String sumMoney = data.getString("sum_money");
            // The server total overwrites totalPaid, so sum_money 2500 with maxMoney 2000 shows
            // the dialog even if local payments were counted earlier.
            VipManager.totalPaid = Integer.parseInt(sumMoney);
            Logger.logDebug("sum_money=" + VipManager.totalPaid + "    max_money=" + VipManager.maxMoney, false);
            if (VipManager.totalPaid >= VipManager.maxMoney) {
                if (VipManager.vipState.equals("NotVIP")) {
                    VipManager.showVipDialog();
                }
            }
        } catch (JSONException e) {
            Logger.logError("check VIP error =" + e, true);
        }
    }
}

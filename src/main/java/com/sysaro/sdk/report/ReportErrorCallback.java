/*
 * Logs the outcome of a register, setrole, enterServer or upgrade post, labelled with the event
 * name. Neither outcome retries or changes any state.
 */
package com.sysaro.sdk.report;

import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.HttpClient;

import org.json.JSONObject;

final class ReportErrorCallback implements HttpClient.Callback {

    final String eventName;

    ReportErrorCallback(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void onFailure(String code, String msg) {
        Logger.logError(eventName + " up error code=" + code + "    ,msg=" + msg, true);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        Logger.logDebug(eventName + "up success,json=" + jsonObject, true);
    }
}

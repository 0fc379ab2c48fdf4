/*
 * Handles the server reply to an activation post. On success it stores "1" under "activation" in
 * the "log" store, and reportEvent reads that to skip later activations. On failure it retries
 * while ReportManager.activationRetries is above zero, lowering that shared static count each
 * time. With the defaults of 5 and 6000 ms, that allows five more attempts, 6 s apart, across the
 * whole process.
 */
package com.sysaro.sdk.report;

import android.os.Handler;
import android.os.Looper;

import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.SpUtils;

import java.util.List;

import org.json.JSONObject;

final class ActivationCallback implements HttpClient.Callback {

    /**
     * The caller's list without common params or sign. Each retry passes it back to
     * sendActivation.
     */
    final List params;

    ActivationCallback(List list) {
        params = list;
    }

    @Override
    public void onFailure(String code, String msg) {
        Logger.logError("activation up error code=" + code + "    ,msg=" + msg, true);
        if (ReportManager.activationRetries > 0) {
            Logger.logError("activation again " + ReportManager.activationRetries, true);
            ReportManager.activationRetries--;
            // The delayed retry waits on the main looper, so this thread is not held.
            new Handler(Looper.getMainLooper()).postDelayed(new ActivationRetryTask(this), ReportManager.retryDelayMs);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        Logger.logDebug("activation up success,json=" + jsonObject, true);
        SpUtils.putString("log", "activation", "1");
    }
}

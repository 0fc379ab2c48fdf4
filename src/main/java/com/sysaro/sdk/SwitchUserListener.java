/*
 * Wraps the caller's listener for account switching. Cancel and failure pass through unchanged. On
 * success it forwards the bundle and then reports a "login" event with the username and suid, the
 * same event LoginListener sends.
 */
package com.sysaro.sdk;

import android.os.Bundle;

import com.sysaro.sdk.report.ReportManager;

class SwitchUserListener implements SdkListener {
    final XSDK sdk;
    final SdkListener listener;

    SwitchUserListener(final XSDK sdk, final SdkListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        listener.onCancel();

    }

    @Override
    public void onFailure(int error,String msg) {
        listener.onFailure(error,msg);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The caller is notified before the report data is built from the bundle.
        listener.onSuccess(bundle);

        //上报登录
        Bundle data = new Bundle();
        data.putString("user_name", bundle.getString("username"));
        data.putString("suid", bundle.getString("suid"));
        ReportManager.reportEvent("login", data);
    }
}

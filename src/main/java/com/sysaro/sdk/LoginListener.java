/*
 * Wraps the caller's SdkListener for login. Cancel and failure pass straight through. On success
 * it first hands the bundle to the caller, then reports a "login" event built from the username
 * and suid in that bundle.
 */
package com.sysaro.sdk;

import android.os.Bundle;
import android.util.Log;

import com.sysaro.sdk.report.ReportManager;

class LoginListener implements SdkListener {
    final XSDK sdk;
    final SdkListener listener;

    LoginListener(XSDK sdk, SdkListener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        listener.onCancel();

    }

    public void onFailure(int errorCode,String msg){
        listener.onFailure(errorCode,msg);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        Log.d("fty_edlog", "login onSuccess");
        listener.onSuccess(bundle);

        //上报登录
        Bundle data = new Bundle();
        // The result's "username" is sent under the key "user_name". A missing key is stored as
        // null.
        data.putString("user_name", bundle.getString("username"));
        data.putString("suid", bundle.getString("suid"));
        ReportManager.reportEvent("login", data);
    }

}

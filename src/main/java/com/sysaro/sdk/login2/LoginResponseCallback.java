/*
 * Turns the server's answer to a login or register request into UI. Both paths first log the
 * exchange through BaseHttpCallback, stop if the request was cancelled, and hide the loading
 * panel. A transport failure toasts failureMessage with a network text. A success is parsed as
 * ApiResponse: a nonzero code toasts the server message, and code 0 hands the result to
 * LoginManager.handleLoginResponse. When that succeeds for types 4 and 6, a register event is
 * reported.
 */
package com.sysaro.sdk.login2;

import android.os.Bundle;
import android.text.TextUtils;

import com.sysaro.sdk.login.data.BaseHttpCallback;
import com.sysaro.sdk.report.ReportManager;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;

/**
 * Handles the answer to a form login (type 1), a form register (type 4) or a phone register
 * (type 6). The loading panel is hidden whatever the outcome; a cancelled request is only logged.
 */
class LoginResponseCallback extends BaseHttpCallback {
    /**
     * The request that was sent; its type picks the stored account type and decides whether a
     * register event is reported.
     */
    final LoginParams params;

    LoginResponseCallback(LoginParams params) {
        super();
        this.params = params;
    }

    @Override
    public void onFailure(HttpException error, String data) {
        super.onFailure(error, data);
        logResponse("login", error, data);
        if (isCancelled()) {
            return;
        }
        LoginManager.getInstance().hideLoadingUi();
        ToastUtils.show(LoginManager.context, failureMessage(LoginManager.context, data,
                "登录取消！您的网络不给力哦，请重新打开网络或更换其他网络试试！"));
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        super.onSuccess(response);
        logResponse("login", response);
        if (isCancelled()) {
            return;
        }
        LoginManager.getInstance().hideLoadingUi();
        ApiResponse result = new ApiResponse((String) response.result);
        if (result.code != 0) {
            // An empty server message falls back to the generic login-failed text.
            ToastUtils.show(LoginManager.context, TextUtils.isEmpty(result.message) ? "登录失败，请重新登录！" : result.message);
            return;
        }
        // A form login is stored as the current account (afterType 2); registers keep their type.
        int afterType = params.type == 1 ? 2 : params.type;
        // The register event below is reported only when this returns true.
        boolean ok = LoginManager.getInstance().handleLoginResponse(afterType, result.result, true);
        // Example: a phone register has type 6, is stored with afterType 6, and reports suid and
        // username once handled. A form login (type 1, stored as 2) reports nothing.
        if (ok && (params.type == 4 || params.type == 6)) {
            Bundle bundle = new Bundle();
            // optString gives an empty string when the answer lacks suid or username, so the event
            // is still sent.
            bundle.putString("suid", result.result.optString("suid"));
            bundle.putString("user_name", result.result.optString("username"));
            ReportManager.reportEvent("register", bundle);
        }
    }
}

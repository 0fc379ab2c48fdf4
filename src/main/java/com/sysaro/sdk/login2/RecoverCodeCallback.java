/*
 * Answers the request for a password reset code. After the shared logging and the cancellation
 * check, the loading panel is hidden. A transport failure or a nonzero code becomes a toast, while
 * code 0 asks PasswordRecoveryManager to show the reset dialog for the same phone and user.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.login.data.BaseHttpCallback;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;

/**
 * Handles the reset-code request for one phone and user name. Code 0 opens the reset page with
 * any old code cleared; every outcome hides the loading panel.
 */
class RecoverCodeCallback extends BaseHttpCallback {
    /**
     * The manager that opens the reset dialog; phone and user are the values the code was asked
     * for, passed on unchanged.
     */
    final PasswordRecoveryManager manager;
    final String phone;
    final String user;

    RecoverCodeCallback(PasswordRecoveryManager manager, String phone, String user) {
        super();
        this.manager = manager;
        this.phone = phone;
        this.user = user;
    }

    @Override
    public void onFailure(HttpException error, String data) {
        super.onFailure(error, data);
        logResponse("recover", error, data);
        if (isCancelled()) {
            return;
        }
        LoginManager.getInstance().hideLoadingUi();
        // The fixed network text is handed to failureMessage along with the raw data.
        ToastUtils.show(PasswordRecoveryManager.appContext, failureMessage(PasswordRecoveryManager.appContext, data,
                "获取验证码失败，请检查网络"));
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        super.onSuccess(response);
        logResponse("recover", response);
        if (isCancelled()) {
            return;
        }
        LoginManager.getInstance().hideLoadingUi();
        ApiResponse result = new ApiResponse((String) response.result);
        if (result.code == 0) {
            manager.showResetDialog(phone, user, true);
            return;
        }
        // An empty server message falls back to the plain failure text; the player stays on the
        // current page.
        ToastUtils.show(PasswordRecoveryManager.appContext, TextUtils.isEmpty(result.message) ? "获取验证码失败" : result.message);
    }
}

/*
 * Reacts to the server's answer to a password reset sent through HttpClient. A success toasts and,
 * on the main thread, brings back the login form in login mode. A failure only toasts the server
 * message or a fixed text.
 */
package com.sysaro.sdk.login2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sysaro.sdk.login.view.LoginView;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Answer to the password reset. HttpClient calls back on a worker thread, so the page change is
 * posted to the main looper.
 */
class ResetPasswordCallback implements HttpClient.Callback {
    final PasswordRecoveryManager manager;

    ResetPasswordCallback(PasswordRecoveryManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(JSONObject json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(PasswordRecoveryManager.appContext, "密码重置成功");
                // back to the login form, so the new password can be used
                LoginController.getInstance().showRegisterView();
                // setMode runs after showRegisterView, so LOGIN_MODE is the mode that stays,
                // whatever mode the show call set.
                com.sysaro.sdk.login.LoginManager.getInstance().primaryView.setMode(LoginView.LOGIN_MODE);
            }
        });
    }

    @Override
    public void onFailure(String code, String msg) {
        // An empty message falls back to the fixed failure text, and the page stays where it is.
        ToastUtils.show(PasswordRecoveryManager.appContext, TextUtils.isEmpty(msg) ? "密码重置失败" : msg);
    }
}

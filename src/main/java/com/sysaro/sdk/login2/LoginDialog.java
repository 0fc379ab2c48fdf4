/*
 * Retry popup opened by LoginManager.showRetryLogin after a 406 busy response and kept in the
 * shared popupWindow field of com.sysaro.sdk.login.LoginManager. Confirm resends the login either
 * through the BGP manager or through the regular login, depending on the stored url. Cancel closes
 * the popup and clears that field, so the next showRetryLogin starts fresh.
 */
package com.sysaro.sdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.ui.popup.PopupDialog;

class LoginDialog extends PopupDialog {
    final boolean autoLogin;
    final Account loginInfo;
    final LoginManager outer;
    final String url;

    LoginDialog(LoginManager that, Context context, int seconds, String url, Account loginInfo, boolean autoLogin) {
        // seconds is the number parsed from the 406 message, handed to PopupDialog unchanged.
        super(context, seconds);
        this.outer = that;
        this.url = url;
        this.loginInfo = loginInfo;
        this.autoLogin = autoLogin;
    }

    @Override
    protected void onConfirm() {
        if (com.sysaro.sdk.login.LoginManager.getInstance().popupWindow != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.dismiss();
        }
        // A null or empty url, or one without "bgp", resends through LoginManager.login using the
        // account's autoStr.
        if (!TextUtils.isEmpty(this.url) && this.url.contains("bgp")) {
            BgpLoginManager.getInstance().requestBgpLogin(this.url, this.loginInfo, this.autoLogin);
        } else {
            LoginManager.getInstance().login(this.loginInfo, this.autoLogin);
        }
    }

    @Override
    protected void onCancel() {
        if (com.sysaro.sdk.login.LoginManager.getInstance().popupWindow != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.cancel();
            // showPages and dismiss run only if the popup still reports showing after cancel.
            if (com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.isShowing()) {
                if (this.autoLogin) {
                    LoginController.getInstance().showPages();
                }
                com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.dismiss();
            }
        }
        // Cleared in every case, even when no popup existed.
        com.sysaro.sdk.login.LoginManager.getInstance().popupWindow = null;
    }
}

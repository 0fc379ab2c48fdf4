/*
 * Handles the response to the request that LoginManager.login sends with the account's autoStr.
 * Transport errors and HTML pages become error toasts. A code/message/result envelope is unwrapped
 * and its code mapped to a message or, for 406 with a wait time, to a retry dialog; anything else
 * goes to handleLoginResponse. It works through the LoginManager passed in as outer and reads the
 * static LoginManager.context, so that context must be set before the request.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.BaseHttpCallback;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback extends BaseHttpCallback {
    final boolean autoLogin;
    final Account loginInfo;
    final LoginManager outer;
    /**
     * Full address built in login; it feeds only AppUtils.logServerResponse.
     */
    final String url;

    LoginCallback(LoginManager manager, boolean autoLogin, Account loginInfo, String url) {
        this.outer = manager;
        this.autoLogin = autoLogin;
        this.loginInfo = loginInfo;
        this.url = url;
    }

    @Override
    public void onFailure(HttpException httpException, String data) {
        super.onFailure(httpException, data);
        logResponse("auto", httpException, data);
        if (isCancelled()) {
            return;
        }
        String errorMsg = "";
        // A non-positive code leaves errorMsg empty, which finishLoginWithError replaces with its
        // default network text.
        int code = AppUtils.parseErrorCode(data);
        if (code > 0) {
            errorMsg = AppUtils.getErrorMessage(LoginManager.context, code);
        }
        AppUtils.logServerResponse(LoginManager.context, this.url, data, code);
        if (this.autoLogin) {
            // An automatic login already locked by an earlier lockUi gets no toast and no page
            // change.
            if (this.outer.loggingIn) {
                return;
            }
            this.outer.lockUi();
        } else {
            this.outer.hideLoadingUi();
        }
        // With saveLogin false, the account is not re-saved and the password field keeps its text.
        this.outer.finishLoginWithError(this.loginInfo, this.autoLogin, false, errorMsg);
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        logResponse("auto", responseInfo);
        if (isCancelled()) {
            return;
        }
        String result = (String) responseInfo.result;
        // For an HTML body, automatic logins get an error toast with the page text appended;
        // manual ones only lose the loading panel.
        if (LoginManager.isHtmlError(result)) {
            if (this.autoLogin) {
                if (this.outer.loggingIn) {
                    return;
                }
                this.outer.lockUi();
                this.outer.finishLoginWithError(this.loginInfo, this.autoLogin, false, "登录失败，请检查网络\n" + result);
                return;
            } else {
                this.outer.hideLoadingUi();
                return;
            }
        } else {
            String dataMsg = "";
            String errorMsg = null;
            int errorCode = 0;
            JSONObject dataObj = null;
            try {
                // Turning "[]" into "{}" lets an empty result array be read as a JSONObject.
                String json = result.replace("[]", "{}");
                dataObj = new JSONObject(json);
                // Without all three keys, the whole object is treated as account data and
                // errorCode stays 0.
                if (dataObj.has("code") && dataObj.has("message") && dataObj.has("result")) {
                    ApiResponse response = new ApiResponse(json);
                    errorCode = response.code;
                    dataMsg = response.message;
                    dataObj = response.result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FileLogger.log("", errorCode + ", " + dataMsg);
            boolean saveLogin = false;
            // For 401, 404 and 405 the account is saved again and the password field is cleared.
            switch (errorCode) {
                case 400:
                    saveLogin = false;
                    errorMsg = "错误请求，请重新登录 " + errorCode;
                    break;
                case 401:
                    saveLogin = true;
                    errorMsg = "登录信息已过期，请重新登录";
                    break;
                case 403:
                    saveLogin = false;
                    errorMsg = "访问失败，请重新登录 " + errorCode;
                    break;
                case 404:
                    saveLogin = true;
                    errorMsg = "登录信息已过期，请重新登录 " + errorCode;
                    break;
                case 405:
                    saveLogin = true;
                    errorMsg = "您已修改密码，请重新登录";
                    break;
                case 406:
                    saveLogin = false;
                    errorMsg = "登录繁忙，请您稍后再尝试登录";
                    // the wait time in seconds comes in brackets inside the message
                    if (!TextUtils.isEmpty(dataMsg)) {
                        // Example: "wait (20)" gives begin 5 and end 8, substring "20", and a
                        // 20-second retry dialog. For "a)(20)", end is 1 and begin is 2, so
                        // substring throws and the catch keeps the busy message.
                        int begin = dataMsg.indexOf("(");
                        int end = dataMsg.indexOf(")");
                        if (begin >= 0 && end > 0) {
                            try {
                                Integer seconds = Integer.valueOf(dataMsg.substring(begin + 1, end));
                                if (seconds.intValue() > 0) {
                                    // The dialog gets getRequestInfo() rather than url, and its
                                    // text decides whether a confirm resends through
                                    // BgpLoginManager.
                                    this.outer.showRetryLogin(this.loginInfo, this.autoLogin, seconds.intValue(), getRequestInfo());
                                    return;
                                }
                                break;
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                    break;
            }
            // Any code the switch left without a message, or a 406 with no retry dialog, is
            // decided here. A message means an error; no message means the body is account data.
            if (errorMsg != null && errorMsg.trim().length() > 0) {
                if (this.autoLogin) {
                    this.outer.lockUi();
                } else {
                    this.outer.hideLoadingUi();
                }
                this.outer.finishLoginWithError(this.loginInfo, this.autoLogin, saveLogin, errorMsg);
                return;
            } else if (this.autoLogin) {
                if (this.outer.loggingIn) {
                    return;
                }
                if (this.outer.loggingIn) {
                    return;
                }
                this.outer.lockUi();
                // A false result means Account.fromJson returned null, and execution then reaches
                // the empty-message error at the end.
                if (this.outer.handleLoginResponse(3, dataObj, this.loginInfo.isSaved())) {
                    return;
                }
            } else {
                this.outer.hideLoadingUi();
                if (this.outer.handleLoginResponse(3, dataObj, this.loginInfo.isSaved())) {
                    return;
                }
            }
        }
        // Empty message: finishLoginWithError shows its default network text and, for automatic
        // logins, calls LoginController.showPages.
        this.outer.finishLoginWithError(this.loginInfo, this.autoLogin, false, "");
    }
}

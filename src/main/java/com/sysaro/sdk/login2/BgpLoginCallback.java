/*
 * Handles the response to a login request that BgpLoginManager sends to a URL chosen by the
 * caller. The result is one of three things: a stored login through
 * LoginManager.handleLoginResponse, a retry dialog, or an error toast through
 * finishLoginWithError. onFailure handles transport errors, and onSuccess handles any returned
 * body, unwrapping a code/message/result envelope and mapping its code to a message. All UI and
 * login state is reached through LoginManager.getInstance(), and the static
 * BgpLoginManager.context must be set before a response arrives. For automatic logins, the
 * failure, HTML and success paths return early while LoginManager.loggingIn is set.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.BaseHttpCallback;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class BgpLoginCallback extends BaseHttpCallback {
    /**
     * autoLogin picks between the logging-in tip flow (lockUi, then showPages on error) and the
     * manual flow (hideLoadingUi).
     */
    final boolean autoLogin;
    final Account loginInfo;
    final BgpLoginManager outer;
    /**
     * Full request URL, passed on only to AppUtils.logServerResponse; the retry dialog gets
     * getRequestInfo() instead.
     */
    final String url;

    BgpLoginCallback(BgpLoginManager manager, boolean autoLogin, Account loginInfo, String url) {
        this.outer = manager;
        this.autoLogin = autoLogin;
        this.loginInfo = loginInfo;
        this.url = url;
    }

    @Override
    public void onFailure(HttpException httpException, String data) {
        super.onFailure(httpException, data);
        logResponse("auto", httpException, data);
        // A cancelled request is still logged above but changes no UI.
        if (isCancelled()) {
            return;
        }
        String errorMsg = "";
        // Only a positive parsed code gets a localized message. Otherwise errorMsg stays empty,
        // and finishLoginWithError replaces it with its default network text.
        int code = AppUtils.parseErrorCode(data);
        if (code > 0) {
            errorMsg = AppUtils.getErrorMessage(BgpLoginManager.context, code);
        }
        AppUtils.logServerResponse(BgpLoginManager.context, this.url, data, code);
        // An automatic login that is already locked is left alone. Otherwise lockUi closes the
        // logging-in tip and sets the flag before the error is shown.
        if (this.autoLogin) {
            if (LoginManager.getInstance().loggingIn) {
                return;
            }
            LoginManager.getInstance().lockUi();
        } else {
            LoginManager.getInstance().hideLoadingUi();
            // Only manual logins write the message and raw body to Logger.
            Logger.logInfo(errorMsg + "\n" + data, true);
        }
        // saveLogin is false, so a transport failure never re-saves the account or clears the
        // password field.
        LoginManager.getInstance().finishLoginWithError(this.loginInfo, this.autoLogin, false, errorMsg);
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        super.onSuccess(responseInfo);
        logResponse("auto", responseInfo);
        if (isCancelled()) {
            return;
        }
        String result = (String) responseInfo.result;
        // A body containing HTML tags counts as a failed request. Automatic logins report it with
        // the page text appended; manual logins only hide the loading panel and show nothing else.
        if (LoginManager.isHtmlError(result)) {
            if (this.autoLogin) {
                if (LoginManager.getInstance().loggingIn) {
                    return;
                }
                LoginManager.getInstance().lockUi();
                LoginManager.getInstance().finishLoginWithError(this.loginInfo, this.autoLogin, false, "登录失败，请检查网络\n" + result);
                return;
            } else {
                LoginManager.getInstance().hideLoadingUi();
                return;
            }
        } else {
            String dataMsg = "";
            String errorMsg = null;
            int errorCode = 0;
            JSONObject dataObj = null;
            try {
                // Every "[]" in the text, including inside strings, becomes "{}", so an empty
                // result array parses as an empty object.
                String json = result.replace("[]", "{}");
                dataObj = new JSONObject(json);
                // Only a body with all three keys is unwrapped; any other object is passed on
                // whole with errorCode 0. If the outer parse throws, errorCode stays 0 and dataObj
                // stays null.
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
            // For 401, 404 and 405 with the network up, the account is re-saved and the password
            // field is cleared.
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
                        // Example: a message containing "(30)" opens the retry dialog with 30
                        // seconds. A missing value, a value of 0 or less, or a non-number falls
                        // back to the plain busy error.
                        int begin = dataMsg.indexOf("(");
                        int end = dataMsg.indexOf(")");
                        // Only the first "(" and the first ")" are looked at.
                        if (begin >= 0 && end > 0) {
                            try {
                                Integer seconds = Integer.valueOf(dataMsg.substring(begin + 1, end));
                                if (seconds.intValue() > 0) {
                                    // LoginDialog checks the request info for "bgp" when choosing
                                    // which request to resend.
                                    LoginManager.getInstance().showRetryLogin(this.loginInfo, this.autoLogin, seconds.intValue(), getRequestInfo());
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
            // errorMsg is set only by the cases above. Any other code, including 0 when no
            // envelope was found, goes to handleLoginResponse. A 406 whose retry dialog did not
            // open also lands here, with the busy message.
            if (errorMsg != null && errorMsg.trim().length() > 0) {
                if (this.autoLogin) {
                    // This error branch does not check loggingIn, unlike the other automatic-login
                    // paths.
                    LoginManager.getInstance().lockUi();
                } else {
                    LoginManager.getInstance().hideLoadingUi();
                }
                // The tip or loading panel is closed before finishLoginWithError shows the toast
                // and, for automatic logins, the pages.
                LoginManager.getInstance().finishLoginWithError(this.loginInfo, this.autoLogin, saveLogin, errorMsg);
                return;
            } else if (this.autoLogin) {
                if (LoginManager.getInstance().loggingIn) {
                    return;
                }
                if (LoginManager.getInstance().loggingIn) {
                    return;
                }
                LoginManager.getInstance().lockUi();
                // handleLoginResponse returns false only when Account.fromJson yields null, and
                // that case falls through to the generic error below.
                if (LoginManager.getInstance().handleLoginResponse(3, dataObj, this.loginInfo.isSaved())) {
                    return;
                }
            } else {
                LoginManager.getInstance().hideLoadingUi();
                if (LoginManager.getInstance().handleLoginResponse(3, dataObj, this.loginInfo.isSaved())) {
                    return;
                }
            }
        }
        // Reached only when handleLoginResponse rejects the data. The empty message makes
        // finishLoginWithError show its default network text.
        LoginManager.getInstance().finishLoginWithError(this.loginInfo, this.autoLogin, false, "");
    }
}

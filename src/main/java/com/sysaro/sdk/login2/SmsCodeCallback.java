/*
 * Handles the reply to the SMS code request. On success with code 0 it opens the SMS entry page
 * for the stored phone with the old code cleared. Otherwise it picks a message and shows it as a
 * toast. The loading indicator is hidden on every path.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.login.data.BaseHttpCallback;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class SmsCodeCallback extends BaseHttpCallback {
    final PhoneLoginController controller;
    final String phone;

    SmsCodeCallback(PhoneLoginController controller,String phone) {
        super();
        this.phone = phone;
        this.controller = controller;
    }

    @Override
    public void onFailure(HttpException error, String message) {
        super.onFailure(error, message);
        FileLogger.log("sendPhoneSms2GetAuthCode onFailure"+ message);
        LoginManager.getInstance().hideLoadingUi();
        PhoneLoginController.getInstance().showToast(message);
    }

    @Override
    public void onSuccess(ResponseInfo response) {
        super.onSuccess(response);
        FileLogger.log("sendPhoneSms2GetAuthCode onSuccess"+ response);
        // This default is kept when the response is null or its body isn't valid JSON, since the
        // catch only prints the stack trace.
        String message = "获取验证码失败";
        if (response != null) {
            try {
                // The body is cast to String. getInt throws JSONException when "code" is missing,
                // which leaves the default message.
                JSONObject responseJson = new JSONObject((String) response.result);
                int resultCode = responseJson.getInt("code");
                // Null when absent. A non-empty server message other than "{}" replaces the local
                // text the switch chose: code -2 with an empty message shows the rate-limit text,
                // while code -2 with message "busy" shows "busy".
                String serverMessage = responseJson.optString("message", null);
                switch (resultCode) {
                    case 0:
                        controller.showSmsPage(phone, true);
                        LoginManager.getInstance().hideLoadingUi();
                        return;
                    case -5:
                        message = "该手机号已被注册";
                        break;
                    case -4:
                        message = "短信发送失败";
                        break;
                    case -3:
                        message = "等待时间过期";
                        break;
                    case -2:
                        message = "请求频率限制";
                        break;
                    case -1:
                        message = "手机号格式错误";
                        break;
                    default:
                        message = "获取验证失败：未知错误";
                        break;
                }
                if (!TextUtils.isEmpty(serverMessage)) {
                    if (!serverMessage.equalsIgnoreCase("{}")) {
                        message = serverMessage;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //hide loading dialog
        LoginManager.getInstance().hideLoadingUi();
        PhoneLoginController.getInstance().showToast(message);
    }
}

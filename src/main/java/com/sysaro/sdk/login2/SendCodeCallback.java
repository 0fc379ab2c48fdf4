/*
 * Handles the reply to PhoneBindManager.sendCode. A transport failure hides the loading UI and
 * shows the error text. A success reply is parsed for its code: 0 calls
 * SendCodeListener.onSuccess, and any other code calls onFailure and then shows a message.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.login.data.BaseHttpCallback;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

class SendCodeCallback extends BaseHttpCallback {
  final PhoneBindManager manager;

  final PhoneBindManager.SendCodeListener listener;

  SendCodeCallback(PhoneBindManager manager, PhoneBindManager.SendCodeListener listener) {
    super();
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void onFailure(HttpException error, String msg) {
    super.onFailure(error, msg);
    FileLogger.log("sendVerificationCode onFailure" + msg);
    // Only the loading UI is hidden here; the listener is not told of the failure.
    LoginManager.getInstance().hideLoadingUi();
    PhoneLoginController.getInstance().showToast(msg);
  }

  @Override
  public void onSuccess(ResponseInfo response) {
    super.onSuccess(response);
    FileLogger.log("sendVerificationCode onSuccess" + response);
    String errMsg = "获取验证码失败";
    if (response != null) {
      try {
        // response.result is cast to String, so it must hold the raw reply text; a JSON error
        // falls through to the default message.
        JSONObject json = new JSONObject((String) response.result);
        int code = json.getInt("code");
        String msgErr = json.optString("message", null);

        if (code == 0) {
          listener.onSuccess();
        } else {
          listener.onFailure();
        }

        switch (code) {
          // Returns before hideLoadingUi, so on success the listener must hide the loading UI
          // itself, as SendCodeDialogCallback does. For example, code -2 with an empty server
          // message shows the rate-limit text.
          case 0: return;

          case -1: errMsg  = "手机号格式错误"; break;
          case -2: errMsg  = "请求频率限制"; break;
          case -3: errMsg  = "等待时间过期"; break;
          case -4: errMsg  = "短信发送失败"; break;
          case -5: errMsg  = "该手机号已被注册"; break;
          case -6: errMsg  = "该手机号未被注册"; break;

          default: errMsg  = "获取验证失败：未知错误"; break;
        }

        // a non-empty server message replaces the local one
        if (!TextUtils.isEmpty(msgErr) && !msgErr.equalsIgnoreCase("{}")) {
          // A server message of "{}", which ApiResponse-style replies can contain after "[]" is
          // replaced, is ignored like an empty one.
          errMsg = msgErr;
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    LoginManager.getInstance().hideLoadingUi();
    PhoneLoginController.getInstance().showToast(errMsg);
  }
}

/*
 * Handles the server reply to a phone-binding request made through RegisterManager. Success, and
 * failure code "4011" (account already bound), both dismiss the dialog, store the phone as bound
 * and post MESSAGE_BIND_PHONE to FloatingService. Every other failure only shows a toast and
 * leaves the dialog open for another try.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.dialog.BaseDialog;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.suspendbox.FloatingService;
import com.sysaro.sdk.utils.DebugUtils;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.sdk.utils.UserSpUtils;

import org.json.JSONObject;

class BindPhoneResultCallback implements HttpClient.Callback {
  final RegisterManager parent;

  final BaseDialog dialog;

  final String phone;

  BindPhoneResultCallback(RegisterManager parent, BaseDialog dialog, String phone) {
    this.parent = parent;
    this.dialog = dialog;
    this.phone = phone;
  }

  @Override
  public void onFailure(String code, String msg) {
    Logger.logError("绑定手机号错误，code: " + msg, true);
    if (LoginManager.isActive) {
      DebugUtils.dispatch(4, 0, 0, null);
    }
    switch (code){
      // "4011" means the account already has a phone, so it is handled like a success. When
      // LoginManager.isActive is set, DebugUtils.dispatch runs twice on this path: once above and
      // once here.
      case "4011":
        ToastUtils.show(parent.context, "当前账号已绑定手机号");
        dialog.dismiss();
        UserSpUtils.saveBindPhone(parent.context, phone, true);
        FloatingService.postMessage(FloatingService.MESSAGE_BIND_PHONE, "Success");
        if (LoginManager.isActive) {
          DebugUtils.dispatch(4, 0, 0, null);
        }
        break;
      // "-1" is a wrong verification code. The dialog stays open so the user can type it again.
      case "-1":
        ToastUtils.show(parent.context, "验证码输入错误，请重新输入");
        break;
      default:
        ToastUtils.show(parent.context, "绑定手机号错误，code: " + msg);
        break;
    }
  }

  @Override
  public void onSuccess(JSONObject json) {
    dialog.dismiss();
    ToastUtils.show(parent.context, "绑定成功");
    UserSpUtils.saveBindPhone(parent.context, phone, true);
    FloatingService.postMessage(FloatingService.MESSAGE_BIND_PHONE, "Success");
    if (LoginManager.isActive) {
      DebugUtils.dispatch(4, 0, 0, null);
    }
  }
}

/*
 * Turns the reply of PhoneBindManager.bindPhone's status query into a BindPhoneListener call.
 * Failure "4011" becomes onSuccess, any other failure becomes onFailure, and an HTTP success
 * becomes onCancel.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.HttpClient;

import org.json.JSONObject;

class BindStatusCallback implements HttpClient.Callback {

  final PhoneBindManager manager;

  final PhoneBindManager.BindPhoneListener listener;

  BindStatusCallback(PhoneBindManager manager, PhoneBindManager.BindPhoneListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void onFailure(String code, String msg) {
    Logger.logError("code=" + code
        + "    ,msg=" + msg, true);
    switch (code){
      // The server signals an already bound account with error "4011", so that error counts as
      // success.
      case "4011":
        listener.onSuccess();
        Logger.logInfo("当前账号已绑定手机号", true);
        break;
      default:
        Logger.logError("查询绑定手机号错误，code=" + code
            + "     ,msg=" + msg, true);
        listener.onFailure(code, msg);
        break;
    }
  }

  @Override
  public void onSuccess(JSONObject json) {
    // A successful query reply leads to onCancel, not onSuccess.
    listener.onCancel();
  }
}

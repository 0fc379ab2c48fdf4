/*
 * Runs the forgot-password flow as a singleton. showRecoverDialog opens the dialog that asks for
 * phone and account name. RecoverDialogListener then calls showValidationError and sendResetCode,
 * which signs and sends a GET code request. ResetPasswordDialog, shown by showResetDialog,
 * collects the SMS code and new password. ResetDialogListener passes those to validateInput and
 * resetPassword, which posts the encrypted password. setContext must run before any dialog is
 * built, because both dialogs and every request use the shared static appContext.
 */
package com.sysaro.sdk.login2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.view.DialogType;
import com.sysaro.sdk.login.dialog.RecoverPasswordDialog;
import com.sysaro.sdk.login.dialog.ResetPasswordDialog;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.HttpSender;
import com.sysaro.sdk.utils.PhoneUtils;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PasswordRecoveryManager {
  private static PasswordRecoveryManager instance = null;

  /**
   * Static and shared by the listeners through manager.appContext; it is null until setContext
   * runs.
   */
  static Context appContext;

  private RecoverPasswordDialog recoverDialog = null;

  /**
   * Kept between calls so sendResetCode can reuse a dialog that is already waiting for a code.
   */
  private ResetPasswordDialog resetDialog = null;

  private RecoverPasswordDialog.Listener recoverListener = new RecoverDialogListener(this);

  private ResetPasswordDialog.Listener resetListener = new ResetDialogListener(this);

  private PasswordRecoveryManager() {
  }

  /**
   * Double-checked lazy creation. The field is not volatile.
   */
  public static PasswordRecoveryManager getInstance() {
    if (instance == null) {
      synchronized (PasswordRecoveryManager.class) {
        if (instance == null) {
          instance = new PasswordRecoveryManager();
        }
      }
    }
    return instance;
  }

  /**
   * Reports only the first failing check, as a toast and by moving focus to the field concerned.
   * The checks run in this order: empty phone, empty account name, bad phone format. A valid phone
   * returns with no message.
   */
  void showValidationError(RecoverPasswordDialog dialog, String phone, String userName) {
    String tip = null;
    EditText editText = null;

    if (TextUtils.isEmpty(phone)) {
      tip = "请输入手机号";
      editText = dialog.phoneInput.editText;
    } else if (TextUtils.isEmpty(userName)) {
      tip = "请输入账户名";
      editText = dialog.userNameInput.editText;
    } else if (PhoneUtils.isPhoneNumber(phone)) {
      return;
    } else {
      tip = "手机号格式不对";
      editText = dialog.phoneInput.editText;
    }

    if (tip != null) {
      ToastUtils.show(appContext, tip);
    }
    if (editText != null) {
      editText.requestFocus();
    }
  }

  final void resetPassword(ResetPasswordDialog dialog, String phone, String userName,
                     String password, String verifyCode) {
    submitReset(dialog, phone, userName, password, verifyCode);
  }

  /**
   * Reuses the open reset dialog only while its code field is in an SMS state and the phone
   * matches, ignoring case. A different phone drops the dialog so showResetDialog builds a new
   * one. If the dialog is in any other state it is kept and a new request is sent.
   */
  final void sendResetCode(String phone, String userName) {
    if (resetDialog != null) {
      if (resetDialog.codeInput.getType() == DialogType.SMS || resetDialog.codeInput.getType() == DialogType.SMS_RESEND) {
        // same phone with a pending code: reuse the open dialog instead of requesting again
        if (phone != null && phone.equalsIgnoreCase(resetDialog.getPhone())) {
          showResetDialog(phone, userName, false);
          return;
        }
        resetDialog = null;
      }
    }

    // The loading UI is shown before the asynchronous request; RecoverCodeCallback receives the
    // reply.
    PageManager.getInstance().showLoading("验证中...");

    String url = SdkConstants.phoneCodePath;

    RequestParams params = new RequestParams();
    params.addQueryStringParameter("phone", phone);
    params.addQueryStringParameter("user_name", userName);
    params.addQueryStringParameter("action", "recover");
    final String timestamp = System.currentTimeMillis() + "";
    // A TreeMap keeps the signed keys sorted, giving "phone" then "user_name". The timestamp goes
    // to SignUtils.sign separately, and "action" is not part of the signature.
    Map<String, String> signMap = new TreeMap<>();
    signMap.put("phone", phone);
    signMap.put("user_name", userName);
    String sign = SignUtils.sign(signMap, timestamp);
    params.addQueryStringParameter("time", timestamp);
    params.addQueryStringParameter("sign", sign);

    HttpSender sender = new HttpSender();
    sender.send(appContext, url, HttpRequest.HttpMethod.GET, params, new RecoverCodeCallback(this, phone, userName));
  }

  /**
   * Builds the dialog lazily, with back-button tag 6, and moves it to step 2 with the code-sent
   * tip. needClearCode = false keeps a code the user has already typed, as on the reuse path in
   * sendResetCode.
   */
  void showResetDialog(final String phone, final String userName, boolean needClearCode) {
    if (resetDialog == null) {
      resetDialog = new ResetPasswordDialog(appContext, resetListener);
      resetDialog.backButton.setOnClickListener(LoginController.getInstance().backClickListener);
      resetDialog.backButton.setTag(6);
    }
    resetDialog.setPhone(phone);
    resetDialog.setUserName(userName);
    resetDialog.setStep(2);
    resetDialog.setTip("已向您手机发送短信验证码，请查收");
    if (needClearCode) {
      resetDialog.codeInput.editText.setText("");
    }
    // Shows the page only if it is not already the current login view, so the same dialog is not
    // pushed again.
    if (LoginManager.getInstance().loginView != resetDialog) {
      PageManager.getInstance().showPage(resetDialog);
    }
  }

  /**
   * Only the length is checked: "123456" passes, "12345" fails. A null code would throw here;
   * validateInput checks for empty before calling it.
   */
  private boolean isValidCode(String code) {
    return code.length() == 6;
  }

  private void submitReset(ResetPasswordDialog dialog, String phone, String userName,
                           String password, String verifyCode) {
    // The password is encrypted with SdkSettings.publicKey before it is sent, and "encrypted" =
    // "1" marks the pwd field as encrypted.
    String url = SdkConstants.apiBaseUrl + SdkConstants.phoneRecoverPath;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("phone", phone));
    params.add(new BasicNameValuePair("code", verifyCode));
    params.add(new BasicNameValuePair("user_name", userName));
    String encryptedPsw = SignUtils.encrypt(password, SdkSettings.publicKey);
    params.add(new BasicNameValuePair("pwd", encryptedPsw));
    params.add(new BasicNameValuePair("encrypted", "1"));

    final String timestamp = System.currentTimeMillis() + "";
    // The signature covers the encrypted pwd, phone and user_name, in TreeMap key order. The
    // verification code is not signed.
    Map<String, String> signMap = new TreeMap<>();
    signMap.put("phone", phone);
    signMap.put("pwd", encryptedPsw);
    signMap.put("user_name", userName);
    String sign = SignUtils.sign(signMap, timestamp);
    params.add(new BasicNameValuePair("time", timestamp));
    params.add(new BasicNameValuePair("sign", sign));
    HttpClient.post(appContext, url, params, new ResetPasswordCallback(this));
  }

  /**
   * Accepts 6 to 20 characters inclusive: 6 and 20 pass, 5 and 21 fail.
   */
  private boolean isValidPassword(String password) {
    return password.length() < 6 ? false : password.length() > 20 ? false : true;
  }

  /**
   * Like showValidationError, this reports only the first problem, as a toast, and moves focus
   * only for the code and password fields. The checks run in this order: phone, code, password,
   * account name.
   */
  final void validateInput(ResetPasswordDialog dialog, String phone, String userName, String password, String verifyCode) {
    String tip = null;
    EditText editText = null;
    if (TextUtils.isEmpty(phone)) {
      tip = "手机号为空";
    } else if (!PhoneUtils.isPhoneNumber(phone)) {
      tip = "手机号格式不对";
    }
    if (tip == null) {
      if (TextUtils.isEmpty(verifyCode)) {
        tip = "请输入短信验证码";
        editText = dialog.codeInput.editText;
      } else if (!isValidCode(verifyCode)) {
        tip = "短信验证码格式不对";
        editText = dialog.codeInput.editText;
      }
    }
    if (tip == null) {
      if (TextUtils.isEmpty(password)) {
        tip = "请输入密码";
        editText = dialog.passwordInput.editText;
      } else if (!isValidPassword(password)) {
        tip = "密码格式不对";
        editText = dialog.passwordInput.editText;
      }
    }
    if (tip == null) {
      if (TextUtils.isEmpty(userName)) {
        tip = "账号名为空";
      }
    }

    if (tip != null) {
      ToastUtils.show(appContext, tip);
    }
    if (editText != null) {
      editText.requestFocus();
    }
  }

  public void setContext(Context context) {
    appContext = context;
  }

  /**
   * Builds the dialog lazily, with back-button tag 11. reset() runs on every call, so reopening
   * starts from an empty form.
   */
  public void showRecoverDialog() {
    if (recoverDialog == null) {
      recoverDialog = new RecoverPasswordDialog(appContext, recoverListener);
      recoverDialog.backButton.setOnClickListener(LoginController.getInstance().backClickListener);
      LoginManager.getInstance();
      recoverDialog.backButton.setTag(11);
    }
    recoverDialog.reset();

    PageManager.getInstance().showPage(recoverDialog);
  }
}

/*
 * Handles the reset-password dialog. A submit runs validation and then the reset request. A code
 * request either goes to sendResetCode or, when sendBySys is true, tries to send an SMS on the
 * device through PhoneUtils.sendSms.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.login.dialog.ResetPasswordDialog;
import com.sysaro.sdk.utils.PhoneUtils;
import com.sysaro.sdk.utils.ToastUtils;

class ResetDialogListener implements ResetPasswordDialog.Listener {
  final PasswordRecoveryManager manager;

  ResetDialogListener(PasswordRecoveryManager manager) {
    this.manager = manager;
  }

  @Override
  public void onSubmit(ResetPasswordDialog dialog, String phone, String userName, String password,
                   String verifyCode) {
    // As in RecoverDialogListener, validation only shows a message, and resetPassword runs in
    // every case.
    manager.validateInput(dialog, phone, userName, password, verifyCode);
    manager.resetPassword(dialog, phone, userName, password, verifyCode);
  }

  @Override
  public void onSendCode(ResetPasswordDialog dialog, String phone, String userName, String password,
      String verifyCode, boolean sendBySys) {
    // In this branch the password and verifyCode arguments are handed to sendSms as its two
    // values. If either is empty, or sendSms returns false, the user is asked to send the SMS by
    // hand.
    if (sendBySys) {
      if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(verifyCode)) {
        if (manager.appContext != null && !PhoneUtils.sendSms(manager.appContext, password, verifyCode)) {
          ToastUtils.show(manager.appContext, "请手动发送短信");
          return;
        }
      } else if (manager.appContext != null) {
        ToastUtils.show(manager.appContext, "请手动发送短信");
        return;
      }
    } else {
      // When sendBySys is false, the code is requested through the server flow, which may just
      // reuse the open dialog.
      manager.sendResetCode(phone, userName);
    }
  }
}

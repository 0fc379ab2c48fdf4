/*
 * Handles the recover-password dialog. One action opens the web reset page with account query
 * parameters added to its URL; the other sends the form to PasswordRecoveryManager for validation
 * and a code request.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.login.dialog.RecoverPasswordDialog;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.sdk.utils.webview.WebViewLauncher;

class RecoverDialogListener implements RecoverPasswordDialog.Listener {
  final PasswordRecoveryManager manager;

  RecoverDialogListener(PasswordRecoveryManager manager) {
    this.manager = manager;
  }

  @Override
  public void onOpenRecoverPage(RecoverPasswordDialog dialog) {
    final String recoverUrl = SdkConstants.passwordResetUrl;

    String pramSign;
    // Chooses the separator: "?" when the base URL has no query yet, otherwise "&". So ".../reset"
    // becomes ".../reset?<params>" and ".../reset?a=1" becomes ".../reset?a=1&<params>".
    int index = recoverUrl.indexOf("?");
    if(index < 0) {
      pramSign = "?";
    } else {
      pramSign = "&";
    }
    String loginInfo = AccountStorage.getInstance(manager.appContext).buildQueryParams();
    String recoverUrlTemp = recoverUrl + pramSign + loginInfo;

    FileLogger.log("忘记密码：" + recoverUrlTemp);

    WebViewLauncher.open(manager.appContext, recoverUrlTemp);
  }

  @Override
  public void onSubmit(RecoverPasswordDialog dialog, String phone, String userName) {
    // showValidationError only shows a message. sendResetCode is called right after it in every
    // case.
    manager.showValidationError(dialog, phone, userName);
    manager.sendResetCode(phone, userName);
  }
}

/*
 * Handles the events of the phone-binding dialog. Closing it dismisses the dialog. A code request
 * goes to PhoneBindManager.sendCode, and SendCodeDialogCallback reports the result back into the
 * dialog through this object. A submit that passes validation goes to RegisterManager.register
 * with the stored user name.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.dialog.BaseDialog;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.DebugUtils;
import com.sysaro.sdk.utils.PhoneUtils;
import com.sysaro.sdk.utils.UserSpUtils;

class BindPhoneDialogCallback implements BaseDialog.Listener {
  final RegisterManager parent;

  final BaseDialog dialog;

  BindPhoneDialogCallback(RegisterManager parent, BaseDialog dialog) {
    this.parent = parent;
    this.dialog = dialog;
  }

  @Override
  public void onClose() {
    Logger.logInfo("isNeedShowRealName=" + LoginManager.isActive, true);
    if (LoginManager.isActive) {
      DebugUtils.dispatch(4, 0, 0, null);
    }
    // The keyboard is hidden before dismissing so the soft input does not stay open over the game.
    PhoneBindManager.hideKeyboard(XSDK.getInstance().getActivity(), BaseDialog.getInputView());
    dialog.dismiss();
  }

  @Override
  public void onSubmit(String phone, String code) {
    String userName = UserSpUtils.getUserName();
    // The user name comes from stored preferences, not from the dialog.
    if(PhoneUtils.checkBindInput(XSDK.getInstance().getActivity(), phone, userName, code)) {
      PhoneBindManager.hideKeyboard(XSDK.getInstance().getActivity(), BaseDialog.getInputView());
      parent.register(dialog, phone, userName, code);
    }
  }

  @Override
  public void onSendCode(String phone, String password, boolean isSet) {
    // When isSet is true, no request is made.
    if(isSet) {
      return;
    }

    PhoneBindManager manager = PhoneBindManager.getInstance();

    // The dialog's second argument is passed on as sendCode's userName parameter.
    manager.sendCode(phone, password, new SendCodeDialogCallback(this));
  }
}

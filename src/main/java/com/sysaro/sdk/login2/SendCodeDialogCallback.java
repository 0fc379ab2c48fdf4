/*
 * Tells the bind dialog that the code was sent and hides the loading UI, which SendCodeCallback
 * leaves open on success.
 */
package com.sysaro.sdk.login2;

class SendCodeDialogCallback implements PhoneBindManager.SendCodeListener {
  final BindPhoneDialogCallback outer;

  SendCodeDialogCallback(BindPhoneDialogCallback outer) {
    this.outer = outer;
  }

  @Override
  public void onSuccess() {
    outer.dialog.onCodeSent();
    LoginManager.getInstance().hideLoadingUi();
  }

  @Override
  public void onFailure() {

  }
}

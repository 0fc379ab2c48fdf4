/*
 * Handles the phone view's buttons. Back returns to the secondary login view when the phone view
 * was opened under it, and otherwise shows the agreement page. Sending an SMS code first checks
 * that a number is present, that it matches the phone pattern and that the agreement box is
 * ticked.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;

import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.view.PhoneView;
import com.sysaro.sdk.utils.ToastUtils;

class PhoneViewListener implements PhoneView.PhoneViewCallback {
    final PhoneLoginController controller;

    PhoneViewListener(PhoneLoginController controller) {
        this.controller = controller;
    }


    @Override
    public void onBack(PhoneView view) {
        //opened from the secondary login view: go back to it
        if(controller.phoneView != null && LoginManager.getInstance().secondaryView != null
                && controller.phoneView.getParent() == LoginManager.getInstance().secondaryView){
            LoginController.getInstance().goBack();
            return;
        }
        AgreementHelper.getInstance().showAgreement();
    }

    @Override
    public void onSendSms(PhoneView view, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(PhoneLoginController.appContext,"请输入手机号");
        } else if (!controller.isPhoneValid(phone)) {
            ToastUtils.show(PhoneLoginController.appContext,"手机号格式不对");
        } else {
            if(!view.agreement.isChecked()){
                ToastUtils.show(PhoneLoginController.appContext,"请您确认是否同意《Acme用户协议守则》");
                return;
            }
            //send SMS verification code
            controller.sendSmsCode(phone);
            return;
        }
        // Reached only after an empty or malformed number, so the user can correct it. The
        // unchecked-agreement case returns before this and leaves focus where it was.
        view.phoneInput.editText.requestFocus();
    }

}

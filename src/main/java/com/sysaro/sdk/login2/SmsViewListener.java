/*
 * Acts on the SMS code page of a phone register. onSubmit checks the code and then the password
 * with the controller's format rules. When all checks pass, it builds a type 6 LoginParams, shows
 * the loading panel and hands the params to registerByPhone. onResend clears the code field's wait
 * state and asks the controller for a new code for the same phone.
 */
package com.sysaro.sdk.login2;

import android.text.TextUtils;
import android.widget.EditText;

import com.sysaro.sdk.login.view.SmsView;
import com.sysaro.sdk.utils.ToastUtils;

/**
 * Code page actions: register with the phone, or ask for a new code.
 */
class SmsViewListener implements SmsView.SmsViewCallback {
    /**
     * Owns the format rules and the register and SMS requests.
     */
    final PhoneLoginController controller;

    SmsViewListener(PhoneLoginController controller) {
        this.controller = controller;
    }

    /**
     * Checks code, then password; the first failure shows a toast and focuses its field. The
     * phone number is also the account name.
     */
    @Override
    public void onSubmit(SmsView view, String code, String password) {
        // Set by whichever check fails; the success branch returns before it is used.
        EditText focusInput;
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(PhoneLoginController.appContext, "请输入短信验证码");
            // An empty code is reported before its format, so the player sees one message at a
            // time.
            focusInput = view.codeInput.editText;
        } else if (!controller.isSmsCodeValid(code)) {
            ToastUtils.show(PhoneLoginController.appContext, "短信验证码格式不对");
            focusInput = view.codeInput.editText;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(PhoneLoginController.appContext, "请输入密码");
            focusInput = view.passwordInput.editText;
        } else if (!controller.isPasswordValid(password)) {
            ToastUtils.show(PhoneLoginController.appContext, "密码格式不对");
            focusInput = view.passwordInput.editText;
        } else {
            LoginParams params = new LoginParams();
            // Type 6 is the phone register, which LoginResponseCallback keeps as type 6 and
            // reports as a register event.
            params.type = 6;
            params.phone = view.getPhone();
            params.user = params.phone;
            params.code = code;
            params.password = password;
            // The panel is shown before the request goes out; the answer's callback hides it.
            PageManager.getInstance().showLoading("注册中...");
            controller.registerByPhone(params);
            return;
        }
        focusInput.requestFocus();
    }

    /**
     * sendSmsCode only re-shows the page while the code input still waits for a code, so the
     * wait state is dropped first to make it send a new one.
     */
    @Override
    public void onResend(SmsView view) {
        view.codeInput.setType(null);
        controller.sendSmsCode(view.getPhone());
    }
}

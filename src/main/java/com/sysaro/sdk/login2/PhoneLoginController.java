/*
 * Drives phone registration. A singleton shows the phone entry view, requests an SMS code for a
 * number, shows the SMS code page and posts the final registration. sendSmsCode reuses an existing
 * SMS page for the same number instead of asking again. The code request's reply goes to
 * SmsCodeCallback, which calls showSmsPage on success. PhoneViewListener reads phoneView and the
 * static appContext, so setContext must be called before any view is built.
 */
package com.sysaro.sdk.login2;

import android.content.Context;
import android.text.TextUtils;

import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.view.DialogType;
import com.sysaro.sdk.login.view.PhoneView;
import com.sysaro.sdk.login.view.SmsView;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.DebugUtils;
import com.sysaro.sdk.utils.HttpSender;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.client.HttpRequest;

import java.util.regex.Pattern;

public class PhoneLoginController {

    private static PhoneLoginController instance;
    /**
     * Read directly by PhoneViewListener for toasts; it is also the context for the views and
     * requests built here.
     */
    static Context appContext;
    PhoneView phoneView = null;
    private PhoneView.PhoneViewCallback viewListener = new PhoneViewListener(this);
    private SmsView.SmsViewCallback smsViewListener = new SmsViewListener(this);

    private PhoneLoginController(){}

    public static PhoneLoginController getInstance(){
        if(instance == null){
            synchronized (PhoneLoginController.class){
                if(instance == null){
                    instance = new PhoneLoginController();
                }
            }
        }
        return instance;
    }

    /**
     * Encryption is tried only when SdkSettings.logEnabled is set. An empty encryption result
     * leaves the plain password in place, sent with encrypted=0. XSDK.isLoginLog is cleared before
     * sending, as in the form register path.
     */
    void registerByPhone(LoginParams params) {
        String encryptPsw = null;
        boolean useEncrypt = SdkSettings.logEnabled;
        String inputPsw = params.password;
        if(useEncrypt){
            //use encrypted password
            encryptPsw = SignUtils.encrypt(inputPsw, SdkSettings.publicKey);
            if(!TextUtils.isEmpty(encryptPsw)){
                inputPsw = encryptPsw;
            }else{
                useEncrypt = false;
            }
        }

        XSDK.isLoginLog = false;
        String apiPath = SdkConstants.phoneRegisterPath;
        RequestParams requestParams = new RequestParams();
        // The name field carries params.user, and did is the device id from the shared account
        // storage. The callback gets params itself rather than a copy.
        requestParams.addBodyParameter("phone", params.phone);
        requestParams.addBodyParameter("code", params.code);
        requestParams.addBodyParameter("name", params.user);
        requestParams.addBodyParameter("pwd", AppUtils.encode(inputPsw));
        requestParams.addBodyParameter("encrypted", useEncrypt?"1":"0");
        requestParams.addBodyParameter("response_type", "token");
        requestParams.addBodyParameter("display", "mobile");
        requestParams.addBodyParameter("did", LoginManager.accountStorage.deviceId);
        new HttpSender().send(appContext, apiPath, HttpRequest.HttpMethod.POST, requestParams,new LoginResponseCallback(params));
    }

    //show the SMS code page after the code was sent
    void showSmsPage(String phone, boolean clearOldCode) {
        if (LoginManager.getInstance().bindView == null) {
            LoginManager.getInstance().bindView = new SmsView(appContext, smsViewListener);
            LoginManager.getInstance().bindView.actionButton.setOnClickListener(LoginController.getInstance().backClickListener);
            LoginManager.getInstance().bindView.actionButton.setTag(6);
        }
        LoginManager.getInstance().bindView.setPhone(phone);
        LoginManager.getInstance().bindView.setStep(2);
        LoginManager.getInstance().bindView.setMessage("已向您手机发送短信验证码，请查收");
        if (clearOldCode) {
            LoginManager.getInstance().bindView.codeInput.editText.setText("");
        }
        // Skipped when the SMS page is already the current page, so a resend doesn't show it
        // again.
        if (LoginManager.getInstance().loginView != LoginManager.getInstance().bindView) {
            PageManager.getInstance().showPage(LoginManager.getInstance().bindView);
        }
    }

    final void sendSmsCode(String phone) {
        // Reuse case: an SMS page already waiting for a code, in SMS or SMS_RESEND state. The same
        // number, compared ignoring case, just shows that page again, keeps the typed code and
        // sends no request. A different or null number drops the page, so showSmsPage builds a new
        // one.
        if (LoginManager.getInstance().bindView != null && (LoginManager.getInstance().bindView.codeInput.getType() == DialogType.SMS || LoginManager.getInstance().bindView.codeInput.getType() == DialogType.SMS_RESEND)) {
            if (phone == null || !phone.equalsIgnoreCase(LoginManager.getInstance().bindView.getPhone())) {
                LoginManager.getInstance().bindView = null;
            }else {
                showSmsPage(phone, false);
                return;
            }

        }

        String apiPath = SdkConstants.phoneCodePath;
        RequestParams requestParams = new RequestParams();
        // GET with action=reg; the loading indicator stays up until SmsCodeCallback hides it on
        // success or failure.
        requestParams.addQueryStringParameter("phone", phone);
        requestParams.addQueryStringParameter("action", "reg");
        PageManager.getInstance().showLoading("验证中...");
        new HttpSender().send(appContext, apiPath, HttpRequest.HttpMethod.GET, requestParams, new SmsCodeCallback(this,phone));
    }

    final boolean isSmsCodeValid(String code) {
        // Checks only the length: "12a456" passes and "12345" fails. A null code throws.
        return code.length() == 6;
    }

    final boolean isPhoneValid(String phone) {
        // Eleven digits starting with 1: "10000000000" passes, while the ten-digit "1000000000"
        // and "20000000000" fail.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        return pattern.matcher(phone).matches();
    }

    final boolean isPasswordValid(String password) {
        // Same 6 to 20 character range as the account form; only the length counts, so six spaces
        // pass.
        return password.length() >= 6 && password.length() <= 20;
    }

    public void setContext(Context con){
        appContext = con;
    }

    protected void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            DebugUtils.show(message);
        }
    }

    /**
     * requestId is ignored; this behaves like the one-argument form and skips null or empty
     * messages.
     */
    protected void showToast(String message, int requestId) {
        if (!TextUtils.isEmpty(message)) {
            DebugUtils.show(message);
        }
    }

    public void showPhoneView() {
        // Built once and reused; the action button is tagged 6 and wired to the shared back
        // listener, which ignores the tag.
        if (phoneView == null) {
            phoneView = new PhoneView(appContext, viewListener);
            phoneView.actionButton.setOnClickListener(LoginController.getInstance().backClickListener);
            LoginManager.getInstance();
            phoneView.actionButton.setTag(6);
        }
        phoneView.show();
        PageManager.getInstance().showPage(phoneView);
    }

}

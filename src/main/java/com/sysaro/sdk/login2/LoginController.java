/*
 * Runs the account-form login and registration flow. A singleton checks what the user typed,
 * chooses login, register or stored-account login, and posts the request. It also builds the
 * dialog's top line, the register page and back navigation. LoginViewListener calls handleSubmit
 * and getAccountList, and BackClickListener calls goBack. Page state lives in the login package's
 * LoginManager, and pages are shown through PageManager; setContext must come first, since toasts,
 * views and requests all use the static appContext.
 */
package com.sysaro.sdk.login2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.AccountStore;
import com.sysaro.sdk.login.view.LoginView;
import com.sysaro.sdk.login.view.Page;
import com.sysaro.sdk.ui.TopLineView;
import com.sysaro.sdk.ui.ViewUtils;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.sdk.utils.HttpSender;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.xutils.HttpUtils;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LoginController {

    private static LoginController instance;
    private static Context appContext;

    /**
     * Shared by pages built here and by AgreementHelper and PhoneLoginController; every click
     * through it ends in goBack.
     */
    protected View.OnClickListener backClickListener = new BackClickListener(this);

    //host view callback, handle user name/password login with callback
    protected LoginView.LoginViewCallback viewListener = new LoginViewListener(this);

    /**
     * Set only when showTopLine first builds the top line, then reused as the dialog background.
     */
    private GradientDrawable backgroundDrawable;

    private LoginController(){}

    public static LoginController getInstance(){
        if(instance == null){
            synchronized (LoginController.class){
                if(instance == null){
                    instance = new LoginController();
                }
            }
        }
        return instance;
    }

    /**
     * Type 1 is login and type 4 is register. Any other type takes the HttpUtils branch below but
     * keeps the login API path. Both branches send the same body fields.
     */
    private void login(LoginParams params) {
        FileLogger.log("login","tag action: "+params.type);
        String apiPath = SdkConstants.loginPath;
        RequestParams requestParams = new RequestParams();

        if(params.type == 4){
            XSDK.isLoginLog = false;
            apiPath = SdkConstants.registerPath;
        }

        String encryptPsw = null;
        boolean useEncrypt = SdkSettings.logEnabled;
        // Encryption is tried only for types 1 and 4, and only while SdkSettings.logEnabled is
        // set. An empty result falls back to the plain password with encrypted=0.
        if((params.type==1 || params.type==4) && useEncrypt){
            //use encrypt psw
            encryptPsw = SignUtils.encrypt(params.password, SdkSettings.publicKey);
            FileLogger.log("login","useEncrypt, encrypted: "+!TextUtils.isEmpty(encryptPsw));
            if(TextUtils.isEmpty(encryptPsw)){
                useEncrypt = false;
            }
        }

        if (params.type == 1) {
            requestParams.addBodyParameter("user", params.user);
            if (useEncrypt) {
                requestParams.addBodyParameter("pwd", AppUtils.encode(encryptPsw));
                requestParams.addBodyParameter("encrypted", "1");
            } else {
                requestParams.addBodyParameter("pwd", AppUtils.encode(params.password));
                requestParams.addBodyParameter("encrypted", "0");
            }
            requestParams.addQueryStringParameter("redirect_uri", SdkConstants.legacyApiUrl);
            // The callback gets a copy that holds only type, user and password, not the caller's
            // object.
            LoginParams safeParams =  new LoginParams(params);
            LoginManager.accountStorage.attachDeviceInfo(requestParams);
            new HttpSender().send(appContext, apiPath, HttpRequest.HttpMethod.POST, requestParams, new LoginResponseCallback(safeParams));
        } else {
            requestParams.addBodyParameter("user", params.user);
            if (useEncrypt) {
                requestParams.addBodyParameter("pwd", AppUtils.encode(encryptPsw));
                requestParams.addBodyParameter("encrypted", "1");
            } else {
                requestParams.addBodyParameter("pwd", AppUtils.encode(params.password));
                requestParams.addBodyParameter("encrypted", "0");
            }
            requestParams.addQueryStringParameter("redirect_uri", SdkConstants.legacyApiUrl);
            LoginManager.accountStorage.attachDeviceInfo(requestParams);
            LoginParams safeParams =  new LoginParams(params);
            // This branch skips HttpSender. It uses 30 second connect and socket timeouts, a 100
            // ms cache expiry, and an absolute URL built from apiBaseUrl plus the path.
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(30000);
            httpUtils.configSoTimeout(30000);
            httpUtils.configCurrentHttpCacheExpiry(100L);
            String fullUrl = SdkConstants.apiBaseUrl + apiPath;
            httpUtils.send(HttpRequest.HttpMethod.POST, fullUrl, requestParams, new LoginResponseCallback(safeParams));
        }
    }

    //handle user login logic after clicking "sign in" or "register" button
    final void handleSubmit(LoginView view, int mode, String username, String password) {
        // Checks the username first, then the password. Each failure shows a toast and focuses the
        // field to fix: username errors set the username field, and password errors fall through
        // to the password field below. A request or a stored-account login returns early without
        // moving focus.
        EditText focusInput;
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(appContext,"请输入用户名");
            focusInput = view.userInput.editText;
        } else if (!isValidUsername(username, mode)) {
            ToastUtils.show(appContext,"用户名格式不对\n请输入3-20位字母或数字");
            focusInput = view.userInput.editText;
        } else {
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(appContext,"请输入密码");
            } else if (!isValidPassword(password)) {
                ToastUtils.show(appContext,"密码格式不对\n请输入6-20位字符");
            } else {
                // Account mode logs in a stored account found by name among the loaded history
                // items; a name that isn't found clears both fields and asks for a fresh login.
                // That login goes through this package's LoginManager, unlike the rest of this
                // class.
                if (mode == LoginView.ACCOUNT_MODE) {
                    //try to sign in with history accounts
                    Account account = AccountStore.findAccount(LoginManager.getInstance().dialogItems, username);
                    if (account == null) {
                        ToastUtils.show(appContext,"请重新登录");
                        view.userInput.editText.setText("");
                        view.passwordInput.editText.setText("");
                        return;
                    }
                    com.sysaro.sdk.login2.LoginManager.getInstance().login(account, false);
                    return;
                }
                // Only registration needs the agreement box. This check comes after the format
                // checks, so a bad username is reported first.
                if(mode == LoginView.REGISTER_MODE && !view.agreement.isChecked()){
                    ToastUtils.show(appContext,"请您确认是否同意《用户协议守则》");
                    return;
                }

                //perform login or registration
                LoginManager.getInstance().hideKeyboard(view.passwordInput.editText);

                LoginParams params = new LoginParams();
                params.user = username;
                params.password = password;
                String loadingMsg = null;
                // Any mode other than register sends type 1.
                if (mode == LoginView.REGISTER_MODE) {
                    params.type = 4;
                    loadingMsg = "注册中...";
                } else {
                    params.type = 1;
                    loadingMsg = "登录中...";
                }
                if (loadingMsg != null) {
                    PageManager.getInstance().showLoading(loadingMsg);
                }
                if (params != null) {
                    login(params);
                }
                return;
            }
            focusInput = view.passwordInput.editText;
        }
        focusInput.requestFocus();
    }

    /**
     * Always returns false, so tryGoBack never skips the page switch.
     */
    private boolean checkPage(Page page) {
        return false;
    }

    //check password format
    private boolean isValidPassword(String password) {
        // Counts characters only: "12345" fails, "123456" passes, and 21 characters fail.
        return password.length() >= 6 && password.length() <= 20;
    }

    //check user name format
    private boolean isValidUsername(String username, int mode) {
        // Login and account modes need only three or more characters, with no upper limit or
        // character rule, so "a_b" passes. Register mode needs 3 to 20 letters or digits across
        // the whole string: "a_b" and "ab" fail, "ab1" passes.
        if (mode == LoginView.LOGIN_MODE || mode == LoginView.ACCOUNT_MODE) {
            if(TextUtils.isEmpty(username)){
                return false;
            }
            if(username.length() >= 3){
                return true;
            }else {
                return false;
            }
        }
        return Pattern.matches("^[0-9a-zA-Z]{3,20}", username);
    }

    //go back to the previous page
    private boolean tryGoBack(boolean animate) {
        // Calls LoginManager.onPanelClick first, even when PageManager is busy.
        LoginManager.getInstance().onPanelClick();
        if (!PageManager.getInstance().isBusy()) {
            // The target is the current page's parent. With no current page or no parent, the
            // switch still runs with a null new view, the current page becomes null and the method
            // returns false. A busy PageManager, or a switch to a real parent, returns true.
            Page newPage = LoginManager.getInstance().loginView == null ? null : LoginManager.getInstance().loginView.getParent();
            final Page oldPage = LoginManager.getInstance().loginView;
            if (!checkPage(newPage)) {
                PageManager.getInstance().switchPage(oldPage == null ? null : oldPage.getView(), newPage == null ? null : newPage.getView(), true, animate);
                LoginManager.getInstance().loginView = newPage;
                onPageChanged(LoginManager.getInstance().loginView);
                if (newPage == null) {
                    return false;
                }
            }
        }

        return true;
    }

    private void onPageChanged(Page page) {
        Page curPage = LoginManager.getInstance().loginView;
        LoginView subView = LoginManager.getInstance().secondaryView;
    }

    public void setContext(Context con){
        appContext = con;
    }

    public void showPages(){
        showDialog();
        showTopLine();
        showRegisterView();
    }
    public void showTopLine() {
        // Without dialog content there is nowhere to add the line, so nothing happens.
        if (LoginManager.getInstance().getDialogContent() == null) {
            return;
        }
        if (LoginManager.getInstance().topLine == null) {
            // The 5 dp radius sets both the background's corners and the line's height, so the
            // line is exactly as tall as the corner radius.
            int radius = ViewUtils.dp2px(5.0F);
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
            drawable.setCornerRadius(radius);
            backgroundDrawable = drawable;
            TopLineView topLineView = new TopLineView(appContext);
            topLineView.setLineHeight(radius);
            topLineView.setLineColor(0xFFFF7800);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.height = radius;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            topLineView.setLayoutParams(layoutParams);
            LoginManager.getInstance().getDialogContent().addView(topLineView);
            LoginManager.getInstance().topLine = topLineView;
            // Added hidden; the visibility check below then applies the background and shows it,
            // so a later call on an already visible line does nothing.
            LoginManager.getInstance().topLine.setVisibility(View.GONE);
        }
        if (LoginManager.getInstance().topLine.getVisibility() != View.VISIBLE) {
            LoginManager.getInstance().getDialogContent().setBackgroundDrawable(backgroundDrawable);
            LoginManager.getInstance().topLine.setVisibility(View.VISIBLE);
        }
    }

    public void showRegisterView(){
        ViewUtils.init(appContext);
        // Built once and reused, with the agree button tagged 1 and wired to the back listener.
        // Every call resets the mode to register, so a page left in another mode comes back as
        // register.
        if (LoginManager.getInstance().primaryView == null) {
            LoginManager.getInstance().primaryView = new LoginView(appContext);
            LoginManager.getInstance().primaryView.agreeButton.setOnClickListener(backClickListener);
            LoginManager.getInstance().primaryView.agreeButton.setTag(1);
            LoginManager.getInstance().primaryView.setViewListener(viewListener);
        }
        LoginManager.getInstance().primaryView.show();
        LoginManager.getInstance().primaryView.setMode(LoginView.REGISTER_MODE);
        PageManager.getInstance().showPage(LoginManager.getInstance().primaryView);
    }

    protected void showDialog() {

        // Shows an existing dialog only if it is hidden; a null dialog is left alone.
        if (LoginManager.getInstance().getDialog() != null && !LoginManager.getInstance().getDialog().isShowing()) {
            LoginManager.getInstance().getDialog().show();
        }

    }

    protected boolean goBack() {
        return tryGoBack(true);
    }

    protected ArrayList getAccountList() {
        // pending marks that accounts were loaded. The first call with a context creates the store
        // and loads it, and later calls return the cached dialogItems. Without a context nothing
        // loads, pending stays false and the next call tries again.
        if(!LoginManager.getInstance().pending){
            if (LoginManager.getInstance().accountStore == null && appContext != null) {
                LoginManager.getInstance().accountStore = new AccountStore(appContext);
            }

            if (LoginManager.getInstance().accountStore != null) {
                LoginManager.getInstance().dialogItems = LoginManager.getInstance().accountStore.load();
                LoginManager.getInstance().pending = true;
            }
        }

        return LoginManager.getInstance().dialogItems;
    }

}

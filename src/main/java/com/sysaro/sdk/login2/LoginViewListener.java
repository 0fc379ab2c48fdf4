/*
 * Passes LoginView callbacks on to the controllers. Submit goes to LoginController.handleSubmit,
 * the agreement link to AgreementHelper and forgot password to PasswordRecoveryManager. Phone
 * login goes to PhoneLoginController, while account removal and customer service go to the login
 * package's LoginManager. The account list comes from the held controller, which loads stored
 * accounts once and then returns the cached list.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.view.LoginView;

import java.util.ArrayList;

class LoginViewListener implements LoginView.LoginViewCallback {
    final LoginController controller;

    LoginViewListener(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onForgotPassword() {
        PasswordRecoveryManager.getInstance().showRecoverDialog();
    }

    @Override
    public void onAgreementClick(LoginView view) {
        AgreementHelper.getInstance().showAgreement();
    }

    @Override
    public void onSubmit(LoginView view, int action, String username, String password) {
        controller.handleSubmit(view, action, username, password);
    }

    @Override
    public void onRemoveAccount(LoginView view, Account account) {
        LoginManager.getInstance().removeAccount(view, account);
    }

    @Override
    public void onServiceClick() {
        LoginManager.getInstance().openCustomerService();
    }

    @Override
    public void onPhoneLoginClick(LoginView view) {
        PhoneLoginController.getInstance().showPhoneView();
    }

    @Override
    public ArrayList getAccountList(LoginView view) {
        return controller.getAccountList();
    }

    @Override
    public void onRegisterClick() {
        LoginController.getInstance().showRegisterView();
    }

}

/*
 * Shows the user agreement as a page. A singleton builds one LoginView on the first call, in
 * register mode, and wires its agree button to the login controller's back listener and view
 * callbacks. It then loads the agreement address into that view. Every call shows a reminder toast
 * and passes the same view to PageManager. The static context from setContext must be set before
 * the first showAgreement, because the view is built from it.
 */
package com.sysaro.sdk.login2;

import android.content.Context;
import android.view.View;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.login.view.LoginView;
import com.sysaro.sdk.utils.ToastUtils;

public class AgreementHelper {

    private static AgreementHelper instance;
    private static Context context;
    private LoginView loginView = null;

    private AgreementHelper(){}

    public static AgreementHelper getInstance(){
        if(instance == null){
            synchronized (AgreementHelper.class){
                if(instance == null){
                    instance = new AgreementHelper();
                }
            }
        }
        return instance;
    }

    public void setContext(Context con){
        context = con;
    }

    public void showAgreement(){
        if(loginView == null){
            loginView = new LoginView(context);
            loginView.agreeButton.setOnClickListener(LoginController.getInstance().backClickListener);
            loginView.agreeButton.setTag(4);
            loginView.setViewListener(LoginController.getInstance().viewListener);
            loginView.setMode(LoginView.REGISTER_MODE);
            loginView.agreeButton.setVisibility(View.VISIBLE);
            loginView.showAgreement(SdkConstants.agreementUrl);
        }
        ToastUtils.show(context,"请确保完整阅读《用户协议守则》");
        PageManager.getInstance().showPage(loginView);
    }

}

/*
 * Callback for LoginManager's handler that maps message codes 1 to 6 to login actions. Code 1 runs
 * BackstageControl's post-login steps with the message and 2 shows msg.obj as a long toast. Code 3
 * opens the register dialog, 4 marks LoginManager inactive, 5 checks the session and 6 shows the
 * register view. Other codes are ignored.
 */
package com.sysaro.sdk.login;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sysaro.sdk.login2.LoginController;
import com.sysaro.sdk.login2.LoginSession;
import com.sysaro.sdk.login2.RegisterManager;
import com.sysaro.sdk.utils.UserSpUtils;

class LoginMessageHandler implements Handler.Callback {

    LoginMessageHandler(LoginManager manager) {
        this.manager = manager;
    }

    final LoginManager manager;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                BackstageControl.onLoginSuccess(LoginManager.appContext, msg);

                break;
            case 2:
                Toast.makeText(manager.applicationContext, msg.obj.toString(), Toast.LENGTH_LONG)
                        .show();
                break;
            case 3:

                // Storing true stops BackstageControl from fetching the user name on later logins.
                UserSpUtils.putString(LoginManager.appContext, "isFirstShowBindPhone", "true");
                RegisterManager.getInstance().showRegisterDialog();
                break;
            case 4:

                LoginManager.isActive = false;

                if (com.sysaro.sdk.login2.LoginManager.gameVerify.equals("true")) {
                    LoginSession.update(LoginManager.appContext, true);

                }
                break;
            case 5:

                LoginSession.check(LoginManager.appContext);

                break;
            case 6:
                LoginController.getInstance().showRegisterView();
                 break;
        }
        return false;
    }
}

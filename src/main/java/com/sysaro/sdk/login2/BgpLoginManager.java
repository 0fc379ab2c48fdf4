package com.sysaro.sdk.login2;

import android.content.Context;

import com.sysaro.sdk.login.data.Account;

/**
 * Singleton that sends a login request to a URL the caller supplies. The callback reads the static
 * context, so setContext must run before any response arrives.
 */
public class BgpLoginManager {
    private static BgpLoginManager instance = null;
    static Context context;

    private BgpLoginManager() {
    }

    public static BgpLoginManager getInstance() {
        if (instance == null) {
            synchronized (BgpLoginManager.class) {
                if (instance == null) {
                    instance = new BgpLoginManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context c) {
        context = c;
    }

    public void requestBgpLogin(String url, final Account loginInfo, final boolean autoLogin) {
        if (autoLogin) {
            LoginManager.getInstance().hideBackground();
            // This shows the "name, logging in" tip and clears loggingIn, so the callback's
            // loggingIn guard lets the first response through.
            LoginManager.getInstance().onLoginFailed(loginInfo.username);
        } else {
            LoadingTip.getInstance().show("登录中...");
        }
        com.sysaro.xutils.a_2 request = new com.sysaro.xutils.a_2();
        request.b(10000);
        request.a(5000);
        request.c(0);
        request.a(com.sysaro.xutils.c.b.c_2.a.GET, url, new BgpLoginCallback(this, autoLogin, loginInfo, url));
    }
}

/*
 * Sends a login GET request to a caller-supplied URL and hands the response to BgpLoginCallback,
 * showing the logging-in tip or a loading tip first. The callback uses this class's static context
 * for error messages and logging, so setContext must run before the first request.
 */
package com.sysaro.sdk.login2;

import android.content.Context;

import com.sysaro.sdk.login.data.Account;
import com.sysaro.xutils.HttpUtils;
import com.sysaro.xutils.http.client.HttpRequest;

public class BgpLoginManager {
    private static BgpLoginManager instance = null;
    static Context context;

    private BgpLoginManager() {
    }

    /**
     * Creates the single instance lazily under a class lock on first use.
     */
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

    /**
     * For automatic logins, showLoggingIn also clears LoginManager.loggingIn, which lets the
     * callback's guards pass for this attempt.
     */
    public void requestBgpLogin(String url, final Account loginInfo, final boolean autoLogin) {
        if (autoLogin) {
            LoginManager.getInstance().hideBackground();
            LoginManager.getInstance().showLoggingIn(loginInfo.username);
        } else {
            LoadingTip.getInstance().show("登录中...");
        }
        HttpUtils request = new HttpUtils();
        // Read timeout is 10000 ms and connect timeout is 5000 ms, with no automatic retries.
        request.configSoTimeout(10000);
        request.configTimeout(5000);
        request.configRequestRetryCount(0);
        request.send(HttpRequest.HttpMethod.GET, url, new BgpLoginCallback(this, autoLogin, loginInfo, url));
    }
}

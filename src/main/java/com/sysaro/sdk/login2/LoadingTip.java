/*
 * Lazily created singleton for the login flow's two short messages: show passes the text to
 * PageManager's loading panel, and showWelcome toasts the name followed by a fixed greeting.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.utils.ToastUtils;

/**
 * Loading panel and welcome toast for the login flow.
 */
public class LoadingTip {
    private static LoadingTip instance;

    private LoadingTip() {
    }

    public static LoadingTip getInstance() {
        if (instance == null) {
            synchronized (LoadingTip.class) {
                if (instance == null) {
                    instance = new LoadingTip();
                }
            }
        }
        return instance;
    }

    /**
     * The same panel PageManager shows.
     */
    public void show(String msg) {
        PageManager.getInstance().showLoading(msg);
    }

    public void showWelcome(String name) {
        // A null name becomes the text "null" in front of the greeting, because string
        // concatenation turns null into that word.
        ToastUtils.show(LoginManager.context, name + "，欢迎回来");
    }
}

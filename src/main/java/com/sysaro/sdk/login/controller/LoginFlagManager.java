/*
 * Lazily creates one shared instance that stores a context and a Boolean flag starting at FALSE.
 * The context lives in a static field, so it belongs to the class rather than to the instance.
 */
package com.sysaro.sdk.login.controller;

import android.content.Context;

/**
 * Singleton that keeps the context and the enabled flag the login flow gives it.
 */
public class LoginFlagManager {
    private static LoginFlagManager instance;
    private static Context appContext;
    private Boolean enabled = Boolean.FALSE;

    private LoginFlagManager() {
    }

    public static LoginFlagManager getInstance() {
        if (instance == null) {
            synchronized (LoginFlagManager.class) {
                if (instance == null) {
                    instance = new LoginFlagManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        appContext = context;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}

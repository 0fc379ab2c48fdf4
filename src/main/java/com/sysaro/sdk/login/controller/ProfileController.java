/*
 * Keeps one lazily created instance, built under a class lock. The context it receives goes into a
 * static field, so the latest setContext call wins for every user.
 */
package com.sysaro.sdk.login.controller;

import android.content.Context;

/**
 * Singleton that keeps the context the login flow gives it.
 */
public class ProfileController {
    private static ProfileController instance;
    private static Context appContext;

    private ProfileController() {
    }

    public static ProfileController getInstance() {
        if (instance == null) {
            synchronized (ProfileController.class) {
                if (instance == null) {
                    instance = new ProfileController();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        appContext = context;
    }
}

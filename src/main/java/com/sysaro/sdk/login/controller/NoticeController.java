/*
 * Lazily creates one shared instance through double-checked locking. setContext stores the context
 * in a static field, so each call replaces the context for the whole class.
 */
package com.sysaro.sdk.login.controller;

import android.content.Context;

/**
 * Singleton that keeps the context the login flow gives it.
 */
public class NoticeController {
    private static NoticeController instance;
    private static Context appContext;

    private NoticeController() {
    }

    public static NoticeController getInstance() {
        if (instance == null) {
            synchronized (NoticeController.class) {
                if (instance == null) {
                    instance = new NoticeController();
                }
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        appContext = context;
    }
}

/*
 * Keeps the name shown in AccountBox as a lazily created singleton and forwards every change to
 * the main looper. Callers on any thread call setUserName, and the posted Runnable pushes the name
 * into AccountBox. A null or empty name becomes NO_USER, so getUserName never returns null.
 */
package com.sysaro.sdk.suspendbox;

import android.os.Handler;
import android.os.Looper;

/**
 * Name of the logged-in user shown in AccountBox ("- - -" when logged out).
 */
public class FloatingUserInfo {
    static final String NO_USER = "- - -";

    /**
     * This field is volatile so that double-checked locking in getInstance never hands out a
     * half-built object.
     */
    private static volatile FloatingUserInfo instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String userName = NO_USER;

    private FloatingUserInfo() {
    }

    public static FloatingUserInfo getInstance() {
        if (instance == null) {
            synchronized (FloatingUserInfo.class) {
                if (instance == null) {
                    instance = new FloatingUserInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the name and shows it in the account panel on the main looper. Safe from any thread.
     */
    public void setUserName(String name) {
        userName = (name == null || name.isEmpty()) ? NO_USER : name;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the post runs, not when it was queued. If two setUserName
                // calls race, both posts show the latest name.
                AccountBox.setName(userName);
            }
        });
    }

    public String getUserName() {
        return userName;
    }
}

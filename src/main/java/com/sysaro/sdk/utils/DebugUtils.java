/*
 * Wraps Message.obtain so any thread can queue a what/arg1/arg2/obj message for the handler owned
 * by LoginManager, which handles it on that handler's own thread.
 */
package com.sysaro.sdk.utils;

import android.os.Message;

import com.sysaro.sdk.login.LoginManager;

/**
 * Sends messages to the login handler (see LoginMessageHandler); safe from any thread.
 */
public class DebugUtils {

    public static void dispatch(int what, int arg1, int arg2, Object obj) {
        Message.obtain(LoginManager.getInstance().handler, what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * Toasts msg through the login handler.
     */
    public static void show(String msg) {
        dispatch(2, 0, 0, msg);
    }
}

/*
 * Both two-argument overloads lead into the three-argument show, which checks whether the caller
 * is on the main Looper. showError differs only by using LENGTH_LONG.
 */
package com.sysaro.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be shown from any thread: off the main thread they are posted to the main
 * Looper.
 */
public class ToastUtils {

    public static void show(Context ctx, String msg) {
        show(ctx, msg, Toast.LENGTH_SHORT);
    }

    public static void show(final Context ctx, final String msg, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, duration).show();
            return;
        }
        // A new Handler on the main Looper queues the toast, so it appears once the main thread
        // runs the task, after show has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, duration).show();
            }
        });
    }

    public static void showError(Context ctx, String msg) {
        show(ctx, msg, Toast.LENGTH_LONG);
    }
}

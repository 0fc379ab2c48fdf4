/*
 * Shows a two-button confirmation on the given Activity and reports the player's choice to the
 * listener: the positive button calls onSuccess with a null bundle, and the negative button calls
 * onCancel.
 */
package com.sysaro.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sysaro.sdk.SdkListener;

/**
 * The exit confirmation: "退出" -> onSuccess(null), "取消" -> onCancel().
 */
public class ExitDialogHelper {

    private ExitDialogHelper() {
    }

    public static void show(Activity activity, final SdkListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(null);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}

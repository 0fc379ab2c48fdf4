package com.sysaro.sdk.login;

import android.content.DialogInterface;

class LoginDismissListener implements DialogInterface.OnDismissListener {
    final LoginManager manager;

    LoginDismissListener(LoginManager manager) {
        this.manager = manager;
    }

    /**
     * Runs on every dismissal, cancel and closeDialog included. It drops views and clears
     * cancelListener and cancelled, unless a newer login has already built another dialog.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (manager.dialog == null || manager.dialog == dialog) {
            manager.resetState();
        }
    }
}

/*
 * Confirm callback passed to DialogBuilder.create for the login dialog. It does nothing while the
 * panel is visible. A call more than 600 ms after the previous one only records its time, so
 * cancelling takes two calls close together.
 */
package com.sysaro.sdk.login;

import com.sysaro.sdk.ui.dialog.DialogBuilder;

class DialogTimeoutListener implements DialogBuilder.OnConfirmListener {
    final LoginManager manager;

    DialogTimeoutListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfirm() {
        if (manager.isPanelVisible()) return;
        // a second press within 600 ms cancels the login
        if (System.currentTimeMillis() - manager.lastBackPressTime < 600) {
            manager.cancelLogin();
            return;
        }
        manager.lastBackPressTime = System.currentTimeMillis();
    }
}

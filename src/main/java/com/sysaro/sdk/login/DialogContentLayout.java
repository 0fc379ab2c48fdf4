/*
 * Root layout of the login dialog. Each time it gains window focus it stretches the dialog window
 * to match parent in both directions. The null check on manager.dialog skips this once closeDialog
 * has dropped the dialog.
 */
package com.sysaro.sdk.login;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

class DialogContentLayout extends FrameLayout {
    final LoginManager manager;

    DialogContentLayout(LoginManager manager, Context context) {
        super(context);
        this.manager = manager;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && manager.dialog != null) {
            WindowManager.LayoutParams params = manager.dialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            manager.dialog.getWindow().setAttributes(params);
        }
    }
}

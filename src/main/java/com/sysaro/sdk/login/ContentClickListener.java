/*
 * Forwards clicks on the login dialog's root view to LoginManager.onPanelClick.
 */
package com.sysaro.sdk.login;

import android.view.View;

class ContentClickListener implements View.OnClickListener {

    final LoginManager manager;

    ContentClickListener(LoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.onPanelClick();
    }
}

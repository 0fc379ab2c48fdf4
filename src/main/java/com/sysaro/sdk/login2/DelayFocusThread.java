/*
 * Focuses the primary view's password field. finishLoginWithError hands it to View.postDelayed, so
 * run executes on the UI thread.
 */
package com.sysaro.sdk.login2;


class DelayFocusThread extends Thread {
    final LoginManager owner;

    DelayFocusThread(LoginManager that) {
        this.owner = that;
    }

    @Override
    public void run() {
        com.sysaro.sdk.login.LoginManager.getInstance().primaryView.passwordInput.editText.requestFocus();
    }
}

/*
 * Thread that, when run, moves focus to the username field if the target page is a LoginView, then
 * clears the given PageManager's transitioning flag for any page type.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.login.view.LoginView;
import com.sysaro.sdk.login.view.Page;

class FocusRequestThread extends Thread {
    final Page target;
    final PageManager manager;

    FocusRequestThread(PageManager mgr, Page page) {
        manager = mgr;
        target = page;
    }

    @Override
    public void run() {
        //应用传递过来类型为Page，所以需要强转
        if (target instanceof LoginView) {
            LoginView loginView = (LoginView) target;
            loginView.userInput.editText.requestFocus();
        }
        manager.transitioning = false;
    }
}

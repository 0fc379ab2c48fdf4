/*
 * Click listener that logs the click and asks its LoginController to go back one page; it ignores
 * the clicked view and its tag.
 */
package com.sysaro.sdk.login2;

import com.sysaro.sdk.log.Logger;

class BackClickListener implements android.view.View.OnClickListener {
    final LoginController controller;

    BackClickListener(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(android.view.View source) {
        Logger.logInfo("onClickBack",false);
        controller.goBack();
    }

}

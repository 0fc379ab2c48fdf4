/*
 * Handles taps on the floating box: each tap starts the edge-rest poll, and only a tap that was
 * not a drag goes on to restore the box or toggle its menu.
 */
package com.sysaro.sdk.suspendbox;

import android.view.View;

class BoxClickListener implements View.OnClickListener {
    final SuspendBoxController controller;

    BoxClickListener(SuspendBoxController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        //执行回缩检测
        controller.startNarrowCheck();
        // The flag is cleared by the touch listener once a drag passes the slop.
        if (SuspendBoxController.isClickPending) {
            controller.restoreFloatView();
        }
    }
}

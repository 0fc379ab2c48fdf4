/*
 * Hides the floating box view; refreshShow posts it 50 ms in, so the box disappears briefly before
 * ShowFloatRunnable brings it back.
 */
package com.sysaro.sdk.suspendbox;

import android.view.View;

class HideFloatRunnable implements Runnable {
    final SuspendBoxController controller;

    HideFloatRunnable(SuspendBoxController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        FloatingService.boxView.setVisibility(View.GONE);
    }

}

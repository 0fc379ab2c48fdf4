/*
 * Makes the floating box view visible again; refreshShow posts it 100 ms in, 50 ms after the hide.
 */
package com.sysaro.sdk.suspendbox;

import android.view.View;

class ShowFloatRunnable implements Runnable {
    final SuspendBoxController controller;

    ShowFloatRunnable(SuspendBoxController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        FloatingService.boxView.setVisibility(View.VISIBLE);
    }
}

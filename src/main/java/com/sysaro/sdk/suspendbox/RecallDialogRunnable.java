/*
 * Runs on the UI thread to park the box: it restores full opacity, shows a long toast, turns
 * narrowing off, and creates a shake detector whose callback turns it back on.
 */
package com.sysaro.sdk.suspendbox;

import android.widget.Toast;

class RecallDialogRunnable implements Runnable {
    final SuspendBoxController controller;

    RecallDialogRunnable(SuspendBoxController controller) {

        this.controller = controller;
    }

    @Override
    public void run() {
        FloatingService.boxView.setAlpha(FloatingService.normalAlpha);
        Toast.makeText(controller.context, "\u6447\u6643\u4e00\u4e0b\uff0c\u5c31\u80fd\u91cd\u65b0\u5524\u51fa\u60ac\u6d6e\u7a97\u4e86\uff01", Toast.LENGTH_LONG).show();
        // While this is false NarrowRunnable returns without doing anything.
        controller.canNarrow = false;
        ShakeDetector shakeDetector = new ShakeDetector(controller.context);
        shakeDetector.setOnShakeListener(new RecallDialogCallback(this, shakeDetector));

    }
}

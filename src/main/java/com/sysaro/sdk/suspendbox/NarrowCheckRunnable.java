/*
 * Background poll that asks the controller to narrow the box once it has rested near the left or
 * top edge long enough. Every 500 ms it reads the box position and counts checks where only the
 * float view and box are visible and x or y is between 0 and 49. The loop ends when the counter
 * reaches maxChecks, and isNarrowRunning keeps a second poll from starting meanwhile.
 */
package com.sysaro.sdk.suspendbox;

import android.annotation.TargetApi;
import android.os.Build;

import com.sysaro.sdk.log.Logger;

class NarrowCheckRunnable implements Runnable {
    final SuspendBoxController controller;
    final int maxChecks;

    NarrowCheckRunnable(SuspendBoxController controller, int maxChecks) {
        this.controller = controller;
        this.maxChecks = maxChecks;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void run() {
        controller.isNarrowRunning = true;
        int i = 1;
        try {
            // With maxChecks 8 the counter starts at 1, so seven qualifying checks in a row, about
            // 3.5 s, end the loop.
            while (i < maxChecks) {
                Thread.sleep(500);
                int posX = (int) FloatingService.boxView.getX();
                int posY = (int) FloatingService.boxView.getY();
                // count consecutive checks with the box resting near an edge
                if (SuspendBoxController.getBoxState().equals(SuspendBoxController.STATE_FLOAT_VISIBLE + SuspendBoxController.STATE_BOX_VISIBLE) && ((posX < 50 && posX >= 0) || (posY < 50 && posY >= 0))) {
                    i++;
                } else if (posX < 0) {
                    i = maxChecks;
                } else {
                    // Any other position or state resets the counter, so the rest must be
                    // unbroken.
                    i = 0;
                }
            }
            Logger.logDebug("execute showBoxNarrow", false);
            controller.showBoxNarrow();
        } catch (Exception e) {
            Logger.logError("checkBoxNarrow error ,e = " + e.toString(), true);
        }
        // Cleared after an exception as well, so a later tap or drag can start a new poll.
        controller.isNarrowRunning = false;
    }
}

/*
 * Shake listener for the parked box: on a shake it allows narrowing again, stops its detector, and
 * asks the controller to narrow the box.
 */
package com.sysaro.sdk.suspendbox;

class RecallDialogCallback implements ShakeDetector.OnShakeListener {
    final RecallDialogRunnable owner;
    final ShakeDetector shakeDetector;
    RecallDialogCallback(RecallDialogRunnable owner, ShakeDetector shakeDetector) {
        this.owner = owner;
        this.shakeDetector = shakeDetector;
    }

    @Override
    public void onShake() {
        owner.controller.canNarrow = true;
        shakeDetector.stop();
        owner.controller.showBoxNarrow();
    }

}

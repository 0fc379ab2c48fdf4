package com.sysaro.sdk.suspendbox;

class RecallDialogCallback implements ShakeDetector.OnShakeListener {
    final RecallDialogRunnable owner;
    final ShakeDetector dialog;
    RecallDialogCallback(RecallDialogRunnable owner, ShakeDetector dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    /**
     * The first shake turns narrowing back on, stops the detector so it fires once, and narrows
     * again.
     */
    @Override
    public void onShake() {
        owner.controller.canNarrow = true;
        dialog.stop();
        owner.controller.showBoxNarrow();
    }

}

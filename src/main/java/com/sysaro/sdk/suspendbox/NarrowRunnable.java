/*
 * Narrows the box on the UI thread: when only the float view and box are visible and narrowing is
 * allowed, it dims the box and slides it half its size past the left or top edge.
 */
package com.sysaro.sdk.suspendbox;

class NarrowRunnable implements Runnable {
    final SuspendBoxController controller;

    NarrowRunnable(SuspendBoxController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (!SuspendBoxController.getBoxState().equals(SuspendBoxController.STATE_FLOAT_VISIBLE + SuspendBoxController.STATE_BOX_VISIBLE) || controller.canNarrow == false) {
            return;
        }
        // the next click restores the box from its narrowed state
        SuspendBoxController.isAlphaRestorePending = true;
        FloatingService.boxView.setAlpha(FloatingService.narrowAlpha);
        // x is tested first, so a box at the corner (0,0) moves left; the stored posX and posY are
        // not changed, so a restore can move the box back.
        if (SuspendBoxController.posX == 0) {
            controller.moveFloatView(SuspendBoxController.posX - FloatingService.boxSize / 2, SuspendBoxController.posY);
        } else if (SuspendBoxController.posY == 0) {
            controller.moveFloatView(SuspendBoxController.posX, SuspendBoxController.posY - FloatingService.boxSize / 2);
        }
    }
}

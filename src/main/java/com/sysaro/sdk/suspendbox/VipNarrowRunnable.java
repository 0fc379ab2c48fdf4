/*
 * Delayed task from accumulatePayment that shows the VIP dialog once the paid total reaches the
 * threshold.
 */
package com.sysaro.sdk.suspendbox;

final class VipNarrowRunnable implements Runnable {
    @Override
    public void run() {
        VipManager.showVipDialog();
    }
}

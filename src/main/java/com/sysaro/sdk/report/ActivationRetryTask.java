/*
 * Posted to the main looper by ActivationCallback, it resends activation with that callback's
 * original parameter list.
 */
package com.sysaro.sdk.report;

class ActivationRetryTask implements Runnable {

    final ActivationCallback activationCallback;

    ActivationRetryTask(ActivationCallback callback) {
        activationCallback = callback;
    }

    @Override
    public void run() {
        ReportManager.sendActivation(activationCallback.params);
    }
}

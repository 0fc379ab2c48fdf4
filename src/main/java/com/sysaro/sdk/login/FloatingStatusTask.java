/*
 * Posts the bind-phone message with the text Success to the floating service.
 */
package com.sysaro.sdk.login;

import com.sysaro.sdk.suspendbox.FloatingService;

final class FloatingStatusTask implements Runnable{
    @Override
    public void run() {
        FloatingService.postMessage(FloatingService.MESSAGE_BIND_PHONE ,"Success");
    }
};

/*
 * Shows a short "copied" toast over XSDK's current activity. It builds a Toast, so it has to run
 * on the UI thread, which is why VipManager posts it there.
 */
package com.sysaro.sdk.suspendbox;

import android.widget.Toast;

import com.sysaro.sdk.XSDK;

/**
 * Posted to the UI thread by VipManager.copyToClipboard.
 */
final class CopySuccessRunnable implements Runnable {
    @Override
    public void run() {
        Toast.makeText(XSDK.getInstance().getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Opens a VipDialog over XSDK's current activity. It uses the background name and product id that
 * VipManager holds when the Runnable runs, not when it was posted.
 */
package com.sysaro.sdk.suspendbox;

import com.sysaro.sdk.XSDK;

/**
 * Posted to the UI thread by VipManager.showVipDialog.
 */
final class ShowVipDialogRunnable implements Runnable {
    @Override
    public void run() {
        new VipDialog(XSDK.getInstance().getActivity(), VipManager.vipBgName, VipManager.vipProductId).show();
    }
}

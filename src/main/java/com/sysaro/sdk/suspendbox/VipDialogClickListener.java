/*
 * Copies the dialog's copyText to the clipboard on each tap of its layout.
 */
package com.sysaro.sdk.suspendbox;

import android.view.View;

class VipDialogClickListener implements View.OnClickListener {
    final VipDialog dialog;

    VipDialogClickListener(VipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        VipManager.copyToClipboard(dialog.copyText);
    }
}

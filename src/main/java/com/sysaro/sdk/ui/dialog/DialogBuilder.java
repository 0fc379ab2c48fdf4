/*
 * Creates a full-screen dialog with no title and a transparent window, for the login pages to draw
 * on. The back key is routed to the caller's listener instead of closing the dialog, so the caller
 * decides what back means.
 */
package com.sysaro.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Builds the full-screen transparent dialog that holds the login pages.
 */
public class DialogBuilder {

    private DialogBuilder() {
    }

    /**
     * The back key calls listener.onConfirm() and never closes the dialog by itself.
     */
    public static Dialog create(Context context, final OnConfirmListener listener) {
        Dialog dialog = new Dialog(context) {
            @Override
            public void onBackPressed() {
                // With a null listener, back does nothing at all, and the dialog can only be
                // closed in code.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        };
        // Android needs window features requested before content is set, so this must come before
        // the caller adds any view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // The transparent background lets only the pages' own views show over the game.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}

/*
 * A non-cancelable retry popup whose confirm button counts down the given seconds and becomes
 * enabled at 0. show() sets an end time, and the tick Runnable reschedules itself on the main
 * looper at each whole-second boundary before that time. The count is recomputed from the clock
 * each time instead of decremented. Neither button closes the dialog itself; subclasses do that in
 * onConfirm or onCancel.
 */
package com.sysaro.sdk.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.sdk.ui.ViewUtils;

/**
 * Retry popup for a busy server. The confirm button counts the given seconds down, once a second
 * on the main looper, and is enabled at 0. cancel() only stops the countdown.
 */
public abstract class PopupDialog {
    private static final int ACCENT_COLOR = 0xFFFF7800;
    private static final int DISABLED_COLOR = 0xFFCCCCCC;

    private final Dialog dialog;
    private final Button confirmButton;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int seconds;
    /**
     * This is the number shown on the button; a value above 0 keeps confirm disabled.
     */
    private int remaining;
    private long endTime = 0L;

    /**
     * Counts from the end time, so a late tick does not stretch the wait.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.uptimeMillis();
            // Rounds the time left up to whole seconds, so 2300 ms shows 3 and only exactly 0 ms
            // or less shows 0.
            remaining = left > 0 ? (int) ((left + 999L) / 1000L) : 0;
            updateConfirmButton();
            if (remaining > 0) {
                // Schedules the next tick for when the shown number should drop by one. For
                // example, with remaining 3 and an end time of 10000, the next tick runs at 8000,
                // when 2000 ms are left and the button shows 2.
                handler.postAtTime(this, endTime - (remaining - 1) * 1000L);
            }
        }
    };

    public PopupDialog(Context context, int seconds) {
        this.seconds = seconds;
        this.remaining = seconds;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches are disabled, so only the two buttons can end the popup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dp2px(20f);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView message = new TextView(context);
        message.setText("登录繁忙，请您稍后再尝试登录");
        message.setTextColor(0xFF333333);
        message.setTextSize(16f);
        message.setGravity(Gravity.CENTER);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(40f));
        rowParams.topMargin = ViewUtils.dp2px(16f);
        root.addView(buttons, rowParams);

        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setTextColor(0xFF333333);
        cancelButton.setBackgroundDrawable(roundRect(0xFFEEEEEE));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));

        confirmButton = new Button(context);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        confirmParams.leftMargin = ViewUtils.dp2px(12f);
        buttons.addView(confirmButton, confirmParams);
        // Sets the button's first state before show(); it shows the full count, or is enabled for
        // 0.
        updateConfirmButton();

        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewUtils.dp2px(280f), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(ViewUtils.dp2px(4f));
        return drawable;
    }

    /**
     * A count above 0 gives a grey, disabled button with the count in brackets. Zero or less gives
     * the enabled accent button.
     */
    private void updateConfirmButton() {
        if (remaining > 0) {
            confirmButton.setText("重试(" + remaining + ")");
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundDrawable(roundRect(DISABLED_COLOR));
        } else {
            confirmButton.setText("重试");
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundDrawable(roundRect(ACCENT_COLOR));
        }
    }

    protected abstract void onConfirm();

    protected abstract void onCancel();

    /**
     * Shows the popup and starts the countdown from the full number of seconds.
     */
    public void show() {
        // Removes any pending tick, so calling show() twice never runs two countdown chains.
        handler.removeCallbacks(tick);
        remaining = seconds;
        // For example, with seconds 5 shown at time T, the end is T+5000 and the first tick runs
        // at T+1000, showing 4.
        endTime = SystemClock.uptimeMillis() + seconds * 1000L;
        updateConfirmButton();
        dialog.show();
        // With 0 or fewer seconds no tick is posted, and the button is already enabled.
        if (remaining > 0) {
            handler.postAtTime(tick, endTime - (remaining - 1) * 1000L);
        }
    }

    public void dismiss() {
        // Stops ticks before dismissing, so no pending tick updates a hidden dialog.
        handler.removeCallbacks(tick);
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Stops the countdown; the popup stays as it is.
     */
    public void cancel() {
        // A later show() restarts the countdown from the full number of seconds.
        handler.removeCallbacks(tick);
    }
}

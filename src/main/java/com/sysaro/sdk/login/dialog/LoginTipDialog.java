/*
 * Shows a long toast and keeps a running total of how long it has been visible across hide and
 * show cycles. The tip can be shown again until that total reaches the toast's long duration or
 * the tip is cancelled.
 */
package com.sysaro.sdk.login.dialog;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * The "name, logging in" tip. It is a toast, so the application context is enough. It is
 * finished after cancel() or once it was shown for its full time; dismissTip() hides it and
 * keeps the time left for the next show().
 */
public class LoginTipDialog {
    /**
     * Toast.LENGTH_LONG lasts 3.5 s.
     */
    private static final long SHOW_TIME = 3500L;

    private final Context context;
    private final CharSequence text;
    private Toast toast;
    private boolean cancelled = false;
    private long shownTime = 0L;
    private long shownAt = 0L;

    public LoginTipDialog(Context context, CharSequence text) {
        this.context = context;
        this.text = text;
    }

    public void show() {
        if (isFinished()) {
            return;
        }
        hideToast();
        toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
        shownAt = SystemClock.uptimeMillis();
    }

    public void cancel() {
        cancelled = true;
        dismissTip();
    }

    public boolean isFinished() {
        if (cancelled) {
            return true;
        }
        long time = shownTime;
        if (shownAt > 0) {
            // Example: shown at 1000 and hidden at 3000 keeps 2000 ms; shown again at 5000, the
            // total reaches 3500 at 6500 and the tip counts as finished.
            time += SystemClock.uptimeMillis() - shownAt;
        }
        return time >= SHOW_TIME;
    }

    public void dismissTip() {
        // A shownAt of zero marks that no toast is showing, so the time is not counted twice.
        if (shownAt > 0) {
            shownTime += SystemClock.uptimeMillis() - shownAt;
            shownAt = 0L;
        }
        hideToast();
    }

    private void hideToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}

package com.sysaro.sdk.login.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaro.sdk.ui.ViewUtils;

/**
 * The loading panel laid over the pages: a spinner and a message. It takes the clicks, so the
 * page under it can't be used while it shows.
 */
public class ServiceView {
    private final LinearLayout root;
    private final TextView messageView;

    public ServiceView(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xEEFFFFFF);
        root.setClickable(true);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewUtils.dp2px(40f), ViewUtils.dp2px(40f)));

        messageView = new TextView(context);
        messageView.setTextColor(Page.TEXT_COLOR);
        messageView.setTextSize(15f);
        messageView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtils.dp2px(12f);
        root.addView(messageView, params);
    }

    public View getView() {
        return root;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void reset() {
        messageView.setText("");
    }
}

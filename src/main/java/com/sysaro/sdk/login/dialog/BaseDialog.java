package com.sysaro.sdk.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.sdk.login.view.InputView;
import com.sysaro.sdk.ui.ViewUtils;

/**
 * The bind-phone dialog shown after a login: phone, SMS code, "获取验证码", "绑定" and "关闭".
 * Back works like "关闭".
 */
public class BaseDialog extends Dialog {
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int ACCENT_COLOR = 0xFFFF7800;

    /**
     * The phone field of the dialog built last, for hiding the keyboard.
     */
    private static EditText inputView;

    private final InputView phoneInput;
    private final InputView codeInput;
    private final TextView tipView;
    private Listener listener;

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dp2px(16f);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("绑定手机号");
        title.setTextColor(TEXT_COLOR);
        title.setTextSize(18f);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tipView = new TextView(context);
        tipView.setText("为了您的账号安全，请绑定手机号");
        tipView.setTextColor(0xFF666666);
        tipView.setTextSize(14f);
        tipView.setGravity(Gravity.CENTER);
        root.addView(tipView, rowParams(0));

        phoneInput = new InputView(context, "请输入手机号", InputType.TYPE_CLASS_PHONE);
        inputView = phoneInput.editText;
        root.addView(phoneInput, rowParams(40f));

        LinearLayout codeRow = new LinearLayout(context);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeInput = new InputView(context, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        Button sendButton = button(context, "获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSendCode(textOf(phoneInput), null, false);
                }
            }
        });
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(ViewUtils.dp2px(100f), ViewGroup.LayoutParams.MATCH_PARENT);
        sendParams.leftMargin = ViewUtils.dp2px(8f);
        codeRow.addView(sendButton, sendParams);
        root.addView(codeRow, rowParams(40f));

        root.addView(button(context, "绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit(textOf(phoneInput), textOf(codeInput));
                }
            }
        }), rowParams(40f));

        TextView closeView = new TextView(context);
        closeView.setText("关闭");
        closeView.setTextColor(ACCENT_COLOR);
        closeView.setTextSize(14f);
        closeView.setGravity(Gravity.CENTER);
        closeView.setClickable(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(closeView, rowParams(32f));

        setContentView(root, new ViewGroup.LayoutParams(ViewUtils.dp2px(300f), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static LinearLayout.LayoutParams rowParams(float heightDp) {
        int height = heightDp > 0 ? ViewUtils.dp2px(heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.topMargin = ViewUtils.dp2px(10f);
        return params;
    }

    private static Button button(Context context, String text, View.OnClickListener clickListener) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15f);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ACCENT_COLOR);
        background.setCornerRadius(ViewUtils.dp2px(4f));
        button.setBackgroundDrawable(background);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(clickListener);
        return button;
    }

    private static String textOf(InputView input) {
        return input.editText.getText().toString().trim();
    }

    private void close() {
        if (listener != null) {
            listener.onClose();
        } else {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The code request went out: tell the player to look for the SMS.
     */
    public void onCodeSent() {
        tipView.setText("验证码已发送，请查收短信");
        codeInput.editText.requestFocus();
    }

    public static EditText getInputView() {
        return inputView;
    }

    public interface Listener {
        void onClose();

        void onSubmit(String phone, String code);

        void onSendCode(String phone, String password, boolean isSet);
    }
}

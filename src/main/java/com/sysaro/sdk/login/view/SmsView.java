package com.sysaro.sdk.login.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.sdk.ui.ViewUtils;

/**
 * Phone registration, second step: the SMS code and the new password, then "注册".
 */
public class SmsView extends Page {
    public final InputView codeInput;
    public final InputView passwordInput;
    public final Button actionButton;

    private final LinearLayout root;
    private final TextView messageView;
    private final SmsViewCallback callback;
    private String phone;

    public SmsView(Context context, SmsViewCallback viewCallback) {
        this.callback = viewCallback;
        root = column(context);

        // Wired by the callers (it goes back one page).
        actionButton = backButton(context);
        root.addView(titleBar(context, "短信验证", actionButton),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(TITLE_HEIGHT)));

        messageView = message(context);
        root.addView(messageView, rowParams(0));

        codeInput = new InputView(context, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
        Button resendButton = button(context, "重新获取", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResend(SmsView.this);
                }
            }
        });
        root.addView(inputWithButton(context, codeInput, resendButton), rowParams(ROW_HEIGHT));

        passwordInput = new InputView(context, "请设置密码(6-20位)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordInput, rowParams(ROW_HEIGHT));

        root.addView(button(context, "注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSubmit(SmsView.this, textOf(codeInput), passwordInput.editText.getText().toString());
                }
            }
        }), rowParams(ROW_HEIGHT));
    }

    @Override
    public View getView() {
        return root;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Step 2 means a code was sent to the phone.
     */
    public void setStep(int step) {
        codeInput.setType(step == 2 ? DialogType.SMS : null);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public interface SmsViewCallback {
        void onSubmit(SmsView view, String code, String password);

        void onResend(SmsView view);
    }
}

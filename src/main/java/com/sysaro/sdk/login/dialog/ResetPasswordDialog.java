package com.sysaro.sdk.login.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.sdk.login.view.DialogType;
import com.sysaro.sdk.login.view.InputView;
import com.sysaro.sdk.login.view.Page;
import com.sysaro.sdk.ui.ViewUtils;

/**
 * Forgotten password, second step: the SMS code and the new password, then "确定".
 */
public class ResetPasswordDialog extends Page {
    public final InputView codeInput;
    public final InputView passwordInput;
    public final Button backButton;

    private final LinearLayout root;
    private final TextView tipView;
    private final Listener listener;
    private String phone;
    private String userName;

    public ResetPasswordDialog(Context context, Listener dialogListener) {
        this.listener = dialogListener;
        root = column(context);

        // Wired by the callers (it goes back one page).
        backButton = backButton(context);
        root.addView(titleBar(context, "重置密码", backButton),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(TITLE_HEIGHT)));

        tipView = message(context);
        root.addView(tipView, rowParams(0));

        codeInput = new InputView(context, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
        Button resendButton = button(context, "重新获取", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // drop the wait state, so a new code is asked for
                    codeInput.setType(null);
                    listener.onSendCode(ResetPasswordDialog.this, phone, userName,
                            passwordInput.editText.getText().toString(), textOf(codeInput), false);
                }
            }
        });
        root.addView(inputWithButton(context, codeInput, resendButton), rowParams(ROW_HEIGHT));

        passwordInput = new InputView(context, "请输入新密码(6-20位)",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(passwordInput, rowParams(ROW_HEIGHT));

        root.addView(button(context, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit(ResetPasswordDialog.this, phone, userName,
                            passwordInput.editText.getText().toString(), textOf(codeInput));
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

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Step 2 means a code was sent to the phone.
     */
    public void setStep(int step) {
        codeInput.setType(step == 2 ? DialogType.SMS : null);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public interface Listener {
        void onSubmit(ResetPasswordDialog dialog, String phone, String userName, String password, String verifyCode);

        void onSendCode(ResetPasswordDialog dialog, String phone, String userName, String password, String verifyCode, boolean sendBySys);
    }
}

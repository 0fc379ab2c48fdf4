/*
 * Builds the bind-phone layout in code as a fixed-width white column and routes every action to
 * one Listener. The code button sends the typed phone, the bind button sends phone and code, and
 * closing goes to onClose. Without a listener the send and bind buttons do nothing and closing
 * just dismisses. onCodeSent is the hook the caller uses after the code request goes out, and the
 * static phone field lets outside code reach the input of the last dialog built.
 */
package com.sysaro.sdk.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.sdk.login.view.InputView;
import com.sysaro.sdk.login.view.Page;
import com.sysaro.sdk.ui.ViewUtils;

/**
 * The bind-phone dialog shown after a login: phone, SMS code, "获取验证码", "绑定" and "关闭".
 * Back works like "关闭".
 */
public class BaseDialog extends Dialog {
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
        // The dialog is not cancelable, yet onBackPressed is overridden below, so back still
        // reaches close() instead of being ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dp2px(16f);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(Color.WHITE);
        root.addView(Page.title(context, "绑定手机号"), Page.rowParams(0));

        tipView = Page.message(context);
        tipView.setText("为了您的账号安全，请绑定手机号");
        root.addView(tipView, Page.rowParams(0));

        phoneInput = new InputView(context, "请输入手机号", InputType.TYPE_CLASS_PHONE);
        // Each new dialog overwrites the static field, so getInputView returns the newest dialog's
        // phone field, even after that dialog is dismissed.
        inputView = phoneInput.editText;
        root.addView(phoneInput, Page.rowParams(40f));

        codeInput = new InputView(context, "请输入验证码", InputType.TYPE_CLASS_NUMBER);
        Button sendButton = Page.button(context, "获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A bind code request carries no password, so null and false are passed as the
                    // password and isSet arguments.
                    listener.onSendCode(Page.textOf(phoneInput), null, false);
                }
            }
        });
        root.addView(Page.inputWithButton(context, codeInput, sendButton), Page.rowParams(40f));

        root.addView(Page.button(context, "绑定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubmit(Page.textOf(phoneInput), Page.textOf(codeInput));
                }
            }
        }), Page.rowParams(40f));

        root.addView(Page.link(context, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }), Page.rowParams(32f));

        // The width is fixed at 300 dp converted to pixels, and the height follows the content.
        setContentView(root, new ViewGroup.LayoutParams(ViewUtils.dp2px(300f), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void close() {
        // When a listener is set, the dialog does not dismiss itself; closing it is left to
        // onClose.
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
        // Focus moves to the code field so the player can type the SMS code next.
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

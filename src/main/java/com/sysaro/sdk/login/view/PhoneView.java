package com.sysaro.sdk.login.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sysaro.sdk.ui.ViewUtils;

/**
 * Phone registration, first step: the phone number and the agreement, then "获取验证码".
 */
public class PhoneView extends Page {
    public final InputView phoneInput;
    public final CheckBox agreement;
    public final Button actionButton;

    private final LinearLayout root;
    private final PhoneViewCallback callback;

    public PhoneView(Context context, PhoneViewCallback viewCallback) {
        this.callback = viewCallback;
        root = column(context);

        // Callers usually replace this listener with their own back listener.
        actionButton = backButton(context);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBack(PhoneView.this);
                }
            }
        });
        root.addView(titleBar(context, "手机注册", actionButton),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(TITLE_HEIGHT)));

        phoneInput = new InputView(context, "请输入手机号", InputType.TYPE_CLASS_PHONE);
        root.addView(phoneInput, rowParams(ROW_HEIGHT));

        agreement = new CheckBox(context);
        agreement.setText("我已阅读并同意《用户协议守则》");
        agreement.setTextColor(TEXT_COLOR);
        agreement.setTextSize(14f);
        root.addView(agreement, rowParams(0));

        root.addView(button(context, "获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSendSms(PhoneView.this, textOf(phoneInput));
                }
            }
        }), rowParams(ROW_HEIGHT));
    }

    @Override
    public View getView() {
        return root;
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void reset() {
        phoneInput.editText.setText("");
    }

    public interface PhoneViewCallback {
        void onBack(PhoneView view);

        void onSendSms(PhoneView view, String phone);
    }
}

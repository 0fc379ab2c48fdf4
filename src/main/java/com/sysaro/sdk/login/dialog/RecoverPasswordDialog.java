/*
 * Builds the first recovery page as a Page column with a title bar, phone and account fields, a
 * code button and a web link, and returns that column from getView. Both actions go to the
 * Listener together with the page itself, so one listener can serve, and reset, the page that
 * called it. A null listener makes both actions do nothing.
 */
package com.sysaro.sdk.login.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sysaro.sdk.login.view.InputView;
import com.sysaro.sdk.login.view.Page;
import com.sysaro.sdk.ui.ViewUtils;

/**
 * Forgotten password, first step: the bound phone and the account name, then "获取验证码".
 * "网页找回" opens the password page on the web instead.
 */
public class RecoverPasswordDialog extends Page {
    public final InputView phoneInput;
    public final InputView userNameInput;
    public final Button backButton;

    private final LinearLayout root;
    private final Listener listener;

    public RecoverPasswordDialog(Context context, Listener dialogListener) {
        this.listener = dialogListener;
        root = column(context);

        // Wired by the callers (it goes back one page).
        backButton = backButton(context);
        root.addView(titleBar(context, "找回密码", backButton),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(TITLE_HEIGHT)));

        phoneInput = new InputView(context, "请输入绑定的手机号", InputType.TYPE_CLASS_PHONE);
        root.addView(phoneInput, rowParams(ROW_HEIGHT));

        userNameInput = new InputView(context, "请输入账号", InputType.TYPE_CLASS_TEXT);
        root.addView(userNameInput, rowParams(ROW_HEIGHT));

        root.addView(button(context, "获取验证码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The field texts are read at click time through textOf, so the listener gets
                    // whatever the fields hold at that moment.
                    listener.onSubmit(RecoverPasswordDialog.this, textOf(phoneInput), textOf(userNameInput));
                }
            }
        }), rowParams(ROW_HEIGHT));

        root.addView(link(context, "网页找回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenRecoverPage(RecoverPasswordDialog.this);
                }
            }
        }), rowParams(0));
    }

    @Override
    public View getView() {
        return root;
    }

    public void reset() {
        // Only the two fields are cleared; the listener and the back button stay as they are, so
        // the page can be shown again.
        phoneInput.editText.setText("");
        userNameInput.editText.setText("");
    }

    public interface Listener {
        void onOpenRecoverPage(RecoverPasswordDialog dialog);

        void onSubmit(RecoverPasswordDialog dialog, String phone, String userName);
    }
}

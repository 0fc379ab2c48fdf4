package com.sysaro.sdk.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sysaro.sdk.ui.ViewUtils;

/**
 * One bordered input row. Further views (e.g. the account dropdown button) may be added after
 * the EditText. A code input also carries its DialogType (null until a code was sent).
 */
public class InputView extends LinearLayout {
    public final EditText editText;
    private DialogType type = null;

    public InputView(Context context, String hint, int inputType) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(ViewUtils.dp2px(1f), 0xFFDDDDDD);
        background.setCornerRadius(ViewUtils.dp2px(4f));
        setBackgroundDrawable(background);

        editText = new EditText(context);
        editText.setInputType(inputType);
        editText.setHint(hint);
        editText.setTextColor(Page.TEXT_COLOR);
        editText.setHintTextColor(Page.HINT_COLOR);
        editText.setTextSize(15f);
        editText.setBackgroundColor(Color.TRANSPARENT);
        int padding = ViewUtils.dp2px(10f);
        editText.setPadding(padding, 0, padding, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    public DialogType getType() {
        return type;
    }

    public void setType(DialogType type) {
        this.type = type;
    }
}

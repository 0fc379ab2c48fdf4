/*
 * Holds the floating box's account panel as static views. create builds the panel for an activity,
 * stores it in layout and the name label in nameView, and fills the label from FloatingUserInfo;
 * setName updates the label later. BoxManager adds the panel to floatView and clears both fields
 * when it removes its views. The close control only hides the panel.
 */
package com.sysaro.sdk.suspendbox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The account panel, accountBoxWidth x accountBoxHeight: a title row with a close control and the
 * name from FloatingUserInfo. Built GONE; SuspendBoxController.showAccountBox places and shows it.
 */
public final class AccountBox {
    /**
     * Public and static so other classes of the box can place and show the panel; null until
     * create runs and after BoxManager removes its views.
     */
    public static LinearLayout layout;
    /**
     * The label that setName writes; null when there is no panel.
     */
    static TextView nameView;

    private AccountBox() {
    }

    /**
     * Builds the panel for the activity and keeps it in layout.
     */
    static LinearLayout create(Activity activity) {
        // Padding and corner radius scale with the box: for a boxSize of 132 px, both are 26 px.
        int padding = FloatingService.boxSize / 5;
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6222222);
        background.setCornerRadius(padding);
        panel.setBackground(background);
        // Touches on the panel do not fall through to the game.
        panel.setClickable(true);
        panel.setVisibility(View.GONE);

        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView title = new TextView(activity);
        title.setText("当前账号");
        title.setTextColor(Color.LTGRAY);
        title.setTextSize(13);
        // Zero width with weight 1 lets the title take the space left of the close control.
        titleRow.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setTextSize(13);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; it stays in floatView for the next show.
                layout.setVisibility(View.GONE);
            }
        });
        titleRow.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        panel.addView(titleRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView name = new TextView(activity);
        // The name is read once here; later changes come through setName.
        name.setText(FloatingUserInfo.getInstance().getUserName());
        name.setTextColor(Color.WHITE);
        name.setTextSize(16);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        // Zero height with weight 1 gives the name the space below the title row.
        panel.addView(name, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        nameView = name;
        layout = panel;
        return panel;
    }

    /**
     * Shows the name when the panel exists; call on the main thread.
     */
    static void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }
}

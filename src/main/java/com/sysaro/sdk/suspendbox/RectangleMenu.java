/*
 * Builds the row menu shown beside the floating box and routes its clicks to SuspendBoxController
 * or XSDK. FloatingService.boxSize must be set before create is called, because every item and the
 * corner radius take their size from it; with 0 the items have no area. Each create replaces the
 * static layout, and the click listeners act on that field, so they always affect the most
 * recently built menu. The service and hide items close the menu before acting.
 */
package com.sysaro.sdk.suspendbox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.ui.ResUtils;

/**
 * The menu beside the box, one row of boxSize-high items: the VIP icon (id r_but_1, grey until
 * VipManager lights it), account, customer service and hide. Built GONE; SuspendBoxController
 * shows, hides and places it.
 */
public final class RectangleMenu {
    private static final int ITEM_ACCOUNT = 1;
    private static final int ITEM_SERVICE = 2;
    private static final int ITEM_HIDE = 3;

    public static LinearLayout layout;

    private RectangleMenu() {
    }

    /**
     * Builds the menu for the activity and keeps it in layout. Sizes come from FloatingService.
     */
    static LinearLayout create(Activity activity) {
        int size = FloatingService.boxSize;
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC222222);
        // A radius of half the item height rounds the ends into semicircles. For example, boxSize
        // 90 gives a radius of 45.
        background.setCornerRadius(size / 2f);
        menu.setBackground(background);
        // Touches on the menu do not fall through to the game.
        menu.setClickable(true);
        // The menu starts hidden; showing it is left to SuspendBoxController.
        menu.setVisibility(View.GONE);

        ImageView vip = new ImageView(activity);
        // ResUtils resolves the id by name, so VipManager can find this icon with the same name
        // later.
        vip.setId(ResUtils.getId("r_but_1"));
        // A VIP state read before the box existed could not light the icon, so it is applied here.
        vip.setImageResource(ResUtils.getDrawableId(
                "NotVIP".equals(VipManager.vipState) ? "box_item_7_normal" : "box_item_10_normal"));
        vip.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The padding is one fifth of the side on each edge. For example, boxSize 100 leaves a
        // 60×60 area for the icon.
        int padding = size / 5;
        vip.setPadding(padding, padding, padding, padding);
        menu.addView(vip, new LinearLayout.LayoutParams(size, size));

        menu.addView(createItem(activity, "账号", ITEM_ACCOUNT), new LinearLayout.LayoutParams(size, size));
        menu.addView(createItem(activity, "客服", ITEM_SERVICE), new LinearLayout.LayoutParams(size, size));
        menu.addView(createItem(activity, "隐藏", ITEM_HIDE), new LinearLayout.LayoutParams(size, size));

        // This replaces any earlier menu, so only the newest one is reachable through layout.
        layout = menu;
        return menu;
    }

    private static TextView createItem(Activity activity, String word, int item) {
        TextView view = new TextView(activity);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setTextSize(13);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new ItemClickListener(activity, item));
        return view;
    }

    /**
     * Keeps the activity for the service page and an item code that selects the action.
     */
    private static final class ItemClickListener implements View.OnClickListener {
        private final Activity activity;
        private final int item;

        ItemClickListener(Activity activity, int item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (item) {
                case ITEM_ACCOUNT:
                    // showAccountBox also closes the menu.
                    SuspendBoxController.getInstance().showAccountBox();
                    break;
                case ITEM_SERVICE:
                    layout.setVisibility(View.GONE);
                    XSDK.getInstance().showWebKefu(activity);
                    break;
                // ITEM_HIDE lands here, and so would any unknown item code.
                default:
                    layout.setVisibility(View.GONE);
                    SuspendBoxController.getInstance().hideBoxNarrow();
                    break;
            }
        }
    }
}

/*
 * Adds and removes the floating box on the game activity. init keeps the activity, gives it to
 * SuspendBoxController and measures the screen. showBox builds the views on the UI thread the
 * first time or when the activity has changed, then makes them visible. build sizes the box and
 * panels from the density, stacks RectangleMenu, AccountBox and the box in a full-size FrameLayout
 * in the content view, and stores them in FloatingService's static fields. It then lets
 * SuspendBoxController place the box and attach its listeners. onStop and onRestart only hide and
 * show that layer; exit removes it.
 */
package com.sysaro.sdk.suspendbox;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Puts the floating box over the game: floatView (FloatingService) is added full size to the
 * activity's content view and holds the box, RectangleMenu.layout and AccountBox.layout. Moving,
 * snapping and narrowing are SuspendBoxController's; this class builds the views, wires its
 * listeners and follows the activity lifecycle.
 */
public class BoxManager {
    /**
     * onFailure code of showBox when there is no activity to show the box on.
     */
    public static final int SHOW_BOX_NO_ACTIVITY = -1;

    /**
     * Sizes in dp; build turns them into pixels with the current density.
     */
    private static final float BOX_SIZE_DP = 48f;
    private static final float ACCOUNT_BOX_WIDTH_DP = 220f;
    private static final float ACCOUNT_BOX_HEIGHT_DP = 110f;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile BoxManager instance;
    /**
     * The activity from init, cleared by exit; showBox shows nothing without it.
     */
    private Activity activity;
    /**
     * Activity the current views were built for; they are built again for another one.
     */
    private Activity builtFor;

    private BoxManager() {
    }

    public static BoxManager getInstance() {
        if (instance == null) {
            synchronized (BoxManager.class) {
                if (instance == null) {
                    instance = new BoxManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must come before showBox, which fails with SHOW_BOX_NO_ACTIVITY when there is no activity.
     */
    public void init(Activity activity) {
        this.activity = activity;
        SuspendBoxController.getInstance().setContext(activity);
        measureScreen();
    }

    /**
     * Shows the box on the UI thread at SuspendBoxController's position, then reports
     * onSuccess(null); onFailure(SHOW_BOX_NO_ACTIVITY, ...) when init gave no usable activity.
     */
    public void showBox(final floatWindowListener listener) {
        // Read once, so the check and the UI work use the same activity even if init or exit run
        // in the meantime.
        final Activity act = activity;
        if (act == null || act.isFinishing()) {
            listener.onFailure(SHOW_BOX_NO_ACTIVITY, "no activity to show the float window on");
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views are reused for the same activity; for a new one, build removes the old
                // views first.
                if (FloatingService.floatView == null || builtFor != act) {
                    build(act);
                }
                FloatingService.floatView.setVisibility(View.VISIBLE);
                // Reported on the UI thread after the views are visible, with no data.
                listener.onSuccess(null);
            }
        });
    }

    /**
     * Removes the box and forgets its views, so VipManager and the lifecycle calls see none.
     */
    public void exit() {
        removeViews();
        // After this, onConfigurationChanged skips measuring and showBox reports
        // SHOW_BOX_NO_ACTIVITY until init runs again.
        activity = null;
    }

    public void onConfigurationChanged() {
        if (activity != null) {
            // A rotation changes the screen size that FloatingService keeps.
            measureScreen();
        }
    }

    public void onRestart() {
        if (FloatingService.floatView != null) {
            // Only shows or hides the layer; the views and their position stay as they are.
            FloatingService.floatView.setVisibility(View.VISIBLE);
        }
    }

    public void onStop() {
        if (FloatingService.floatView != null) {
            FloatingService.floatView.setVisibility(View.GONE);
        }
    }

    private void measureScreen() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The full display size in pixels, kept in FloatingService for placing the box.
        FloatingService.screenWidth = metrics.widthPixels;
        FloatingService.screenHeight = metrics.heightPixels;
    }

    private void build(Activity act) {
        // Any previous layer is detached first, so the content view never holds two.
        removeViews();
        float density = act.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: 48 dp at density 2.75 is 132.0 + 0.5, giving 132 px; 220
        // dp gives 605 px and 110 dp gives 303 px.
        FloatingService.boxSize = (int) (BOX_SIZE_DP * density + 0.5f);
        FloatingService.accountBoxWidth = (int) (ACCOUNT_BOX_WIDTH_DP * density + 0.5f);
        FloatingService.accountBoxHeight = (int) (ACCOUNT_BOX_HEIGHT_DP * density + 0.5f);

        // Not clickable: touches outside the box and its panels go on to the game.
        FrameLayout floatView = new FrameLayout(act);
        // The menu is one box high and as wide as its content.
        floatView.addView(RectangleMenu.create(act),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FloatingService.boxSize));
        floatView.addView(AccountBox.create(act),
                new FrameLayout.LayoutParams(FloatingService.accountBoxWidth, FloatingService.accountBoxHeight));
        View box = createBox(act);
        // Added last so the box stays above the menu it opens.
        floatView.addView(box, new FrameLayout.LayoutParams(FloatingService.boxSize, FloatingService.boxSize));
        FloatingService.floatView = floatView;
        FloatingService.boxView = box;

        // android.R.id.content is the activity's content frame, so the layer lies over the game's
        // own views.
        ViewGroup content = act.findViewById(android.R.id.content);
        content.addView(floatView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SuspendBoxController controller = SuspendBoxController.getInstance();
        // The last stored position is applied, so a rebuilt box appears where the old one was.
        controller.moveFloatView(SuspendBoxController.posX, SuspendBoxController.posY);
        box.setAlpha(FloatingService.normalAlpha);
        // The controller's listeners are set only after the views are stored in FloatingService
        // and attached to the content view.
        controller.setClickListener();
        controller.setTouchListener();
        // Recorded last; showBox compares it with its activity to decide whether to rebuild.
        builtFor = act;
    }

    private static View createBox(Activity act) {
        TextView box = new TextView(act);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF2F7BE5);
        // The stroke width is boxSize / 24 with a minimum of 1 px: 132 px gives 5 px.
        background.setStroke(Math.max(1, FloatingService.boxSize / 24), Color.WHITE);
        box.setBackground(background);
        box.setText("菜单");
        box.setTextColor(Color.WHITE);
        box.setTextSize(12);
        box.setGravity(Gravity.CENTER);
        return box;
    }

    private void removeViews() {
        View floatView = FloatingService.floatView;
        // Only a layer that is still attached is removed from its parent; the fields are cleared
        // either way.
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        FloatingService.floatView = null;
        FloatingService.boxView = null;
        RectangleMenu.layout = null;
        AccountBox.layout = null;
        AccountBox.nameView = null;
        // With builtFor cleared, the next showBox always builds anew.
        builtFor = null;
    }
}

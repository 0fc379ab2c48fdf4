/*
 * Converts dp to pixels and detects tablets from cached display metrics. Call init with a context
 * to fill the cache; before that, each method falls back to the system display metrics.
 * dismissLoading hides the login dialog's loading panel through LoginManager.
 */
package com.sysaro.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.sysaro.sdk.login.LoginManager;

/**
 * Screen size and dp conversion for the views built in code. init reads the display metrics of
 * the given context; before that, the system metrics are used.
 */
public class ViewUtils {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static float density = 0f;

    private ViewUtils() {
    }

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    private static float getDensity() {
        // A zero density means init has not run. The system density is then cached, and a later
        // init overwrites it.
        if (density <= 0f) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    public static int dp2px(float dp) {
        // The + 0.5 rounds to the nearest pixel. For example, 7 dp at density 1.5 gives 10.5 + 0.5
        // = 11 px.
        return (int) (dp * getDensity() + 0.5f);
    }

    /**
     * A tablet has a smallest screen side of at least 600 dp.
     */
    public static boolean isTablet() {
        if (screenWidth <= 0 || screenHeight <= 0) {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // For example, 1080×1920 at density 3 gives a smallest side of 360 dp, which is not a
            // tablet.
            return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= 600f;
        }
        return Math.min(screenWidth, screenHeight) / getDensity() >= 600f;
    }

    /**
     * Hides the loading panel of the login dialog, if the dialog is built.
     */
    public static void dismissLoading(Context context) {
        FrameLayout panel = LoginManager.getInstance().getPanelLayout();
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }
}

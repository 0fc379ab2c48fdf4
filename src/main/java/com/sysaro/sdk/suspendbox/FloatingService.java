/*
 * Holds the floating box's shared state in static fields: screen and box sizes, the start
 * position, two alpha values, and the latest login and bind-phone status. postState and
 * postMessage only write volatile fields and touch no view, so worker threads can report status
 * and the UI reads it later. Nothing here resets any field, so values last as long as the process.
 */
package com.sysaro.sdk.suspendbox;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Shared state of the floating box. Not an Android Service: floatView is a full-size container laid
 * over the game in the activity's content view; it holds boxView, RectangleMenu.layout and
 * AccountBox.layout, which SuspendBoxController positions with setX/setY. All sizes are pixels.
 */
public class FloatingService {
    /**
     * The two values expected by postState. postState stores any other int as given, without
     * checking it.
     */
    public static final int STATE_LOGGED_OUT = 4;
    public static final int STATE_LOGGED_IN = 5;
    public static final int MESSAGE_BIND_PHONE = 2;

    /**
     * Container over the game; not clickable, so touches outside its children reach the game.
     */
    public static FrameLayout floatView;
    /**
     * The floating box itself.
     */
    public static View boxView;
    /**
     * Position SuspendBoxController takes as posX/posY when it loads.
     */
    public static int startX = 0;
    public static int startY = 200;
    /**
     * These sizes stay 0 until another class assigns them; nothing here measures the screen.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int boxSize;
    public static float narrowAlpha = 0.5f;
    public static float normalAlpha = 1.0f;
    public static int accountBoxWidth;
    public static int accountBoxHeight;

    /**
     * Last login state posted: STATE_LOGGED_IN, STATE_LOGGED_OUT, or 0 before any.
     */
    public static volatile int loginState;
    /**
     * Last bind-phone status posted with MESSAGE_BIND_PHONE ("Success" once bound).
     */
    public static volatile String bindPhoneState;

    /**
     * Keeps the login state (5 logged in, 4 logged out). Safe from any thread: no view is touched.
     */
    public static void postState(int state) {
        loginState = state;
    }

    /**
     * Keeps a message for the box; what 2 is the bind-phone status. Safe from any thread.
     */
    public static void postMessage(int what, String msg) {
        // Any other value of what is ignored and leaves bindPhoneState unchanged.
        if (what == MESSAGE_BIND_PHONE) {
            bindPhoneState = msg;
        }
    }
}

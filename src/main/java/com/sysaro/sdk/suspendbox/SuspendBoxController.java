/*
 * Single controller for a floating box overlay: it keeps the box position in static fields,
 * derives the overlay state from which views are visible, and attaches the box's touch and click
 * listeners. A drag moves the box and, on release, snaps it to the left or top edge and starts a
 * background poll; once the box rests there long enough the poll posts a runnable that dims it and
 * shifts it half off screen, and the next tap restores it. Taps also open and close the rectangle
 * menu, and refreshBoxVisibility is the recovery path after errors. setContext must be called
 * before a drag, since the touch slop is read from that context.
 */
package com.sysaro.sdk.suspendbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.log.Logger;

public class SuspendBoxController {
    /**
     * Cleared by the first menu opening, so the menu is placed at x = 0 only that first time and
     * at boxSize afterwards.
     */
    public static Boolean isFirstFloatShow = true;
    /**
     * State tokens that getBoxState appends to one string; callers compare the joined string or
     * test it with contains.
     */
    protected static String STATE_NULL = "float_View_NULL";
    protected static String STATE_FLOAT_VISIBLE = "float_View_VISIBLE";
    protected static String STATE_READ_BOX_VISIBLE = "Read_Box_VISIBLE";
    protected static String STATE_ACCOUNT_BOX_VISIBLE = "Box_Account_VISIBLE";
    protected static String STATE_RECTANGLE_MENU_VISIBLE = "Box_RectangleMenu_VISIBLE";
    protected static String STATE_BOX_VISIBLE = "Box_VISIBLE";

    @SuppressLint("StaticFieldLeak")
    private static SuspendBoxController instance = null;
    /**
     * Set when NarrowRunnable dims and shifts the box; the next restore brings back full opacity
     * and the saved position instead of opening the menu.
     */
    static boolean isAlphaRestorePending;
    private Thread narrowThread;
    /**
     * Written by the poll thread and read on the UI thread; volatile so startNarrowCheck sees the
     * poll's reset.
     */
    volatile boolean isNarrowRunning = false;
    /**
     * Turned off while the shake prompt is active and back on by a shake.
     */
    boolean canNarrow = true;
    /**
     * True from ACTION_DOWN until the finger moves past the touch slop; BoxClickListener restores
     * the box only while it is still set.
     */
    static boolean isClickPending;
    private static boolean isFirstAccountShow = true;

    Context context;

    /**
     * Saved box position shared by every class here; moveFloatView does not change it, so a
     * narrowed box can return to it.
     */
    protected static int posX = FloatingService.startX;
    protected static int posY = FloatingService.startY;

    private SuspendBoxController() {

    }

    /**
     * Lazy singleton with double-checked locking; the first caller creates the instance and
     * setContext must follow.
     */
    public static SuspendBoxController getInstance() {
        if (instance == null) {
            synchronized (SuspendBoxController.class) {
                if (instance == null) {
                    instance = new SuspendBoxController();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps a box of the given size on screen: right and bottom overflow are pulled in first, then
     * negatives are raised to 0, so a box larger than the screen ends at 0. With a 1080 px screen
     * width and a 100 px box, posX 1050 becomes 980 and posX -20 becomes 0.
     */
    private static void clampPosition(int boxSizeX, int boxSizeY) {
        if (posX > FloatingService.screenWidth - boxSizeX) {
            posX = FloatingService.screenWidth - boxSizeX;
        }
        if (posY > FloatingService.screenHeight - boxSizeY) {
            posY = FloatingService.screenHeight - boxSizeY;
        }
        if (posX < 0) {
            posX = 0;
        }
        if (posY < 0) {
            posY = 0;
        }
    }

    /**
     * Appends a token for each visible piece in a fixed order: float view, account box, menu, box.
     * A null float view returns STATE_NULL at once, and with nothing visible the result is empty.
     */
    protected static String getBoxState() {
        String boxState = "";
        // STATE_NULL contains none of the other tokens, so every contains test on it fails.
        if (FloatingService.floatView == null) {
            return STATE_NULL;
        }
        if (FloatingService.floatView.getVisibility() == View.VISIBLE) {
            boxState += STATE_FLOAT_VISIBLE;
        }
        if (AccountBox.layout != null && AccountBox.layout.getVisibility() == View.VISIBLE) {
            boxState += STATE_ACCOUNT_BOX_VISIBLE;
        }
        if (RectangleMenu.layout != null && RectangleMenu.layout.getVisibility() == View.VISIBLE) {
            boxState += STATE_RECTANGLE_MENU_VISIBLE;
        }
        if (FloatingService.floatView != null && FloatingService.boxView.getVisibility() == View.VISIBLE) {
            boxState += STATE_BOX_VISIBLE;
        }
        return boxState;
    }

    /**
     * Reacts to a tap, taking the first case that applies: a narrowed box gets its opacity and
     * saved position back; an open menu is closed; otherwise, unless the account box is open, the
     * box snaps to x = 0 and the menu opens at the saved posY. Any exception is logged and
     * refreshBoxVisibility resets the views.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void restoreFloatView() {
        try {
            if (isAlphaRestorePending) {
                isAlphaRestorePending = false;
                FloatingService.boxView.setAlpha(FloatingService.normalAlpha);
                moveFloatView(posX, posY);
            } else if (getBoxState().contains(STATE_RECTANGLE_MENU_VISIBLE)) {
                RectangleMenu.layout.setVisibility(View.GONE);
            } else if (!getBoxState().contains(STATE_ACCOUNT_BOX_VISIBLE)) {
                FloatingService.boxView.setVisibility(View.VISIBLE);
                posX = 0;
                FloatingService.boxView.setX(posX);
                // The first opening puts the menu at x = 0; later ones put it boxSize to the
                // right, beside the box.
                if (isFirstFloatShow) {
                    isFirstFloatShow = false;
                    RectangleMenu.layout.setX(posX);
                } else {
                    RectangleMenu.layout.setX(FloatingService.boxSize);
                }
                RectangleMenu.layout.setY(posY);
                RectangleMenu.layout.postInvalidate();
                RectangleMenu.layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logError(e.toString(), true);
            refreshBoxVisibility();
        }
    }

    /**
     * Moves only the view; the parameters shadow the stored posX and posY, which keep their
     * values.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void moveFloatView(int posX, int posY) {
        FloatingService.boxView.setX(posX);
        FloatingService.boxView.setY(posY);
        FloatingService.boxView.postInvalidate();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Recovery after errors: closes the menu and account box if open and, when the box is not
     * visible, puts it back at the saved position and shows it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void refreshBoxVisibility() {
        try {
            String boxState = getBoxState();
            if (boxState.contains(STATE_RECTANGLE_MENU_VISIBLE)) {
                RectangleMenu.layout.setVisibility(View.GONE);
            }
            if (boxState.contains(STATE_ACCOUNT_BOX_VISIBLE)) {
                AccountBox.layout.setVisibility(View.GONE);
            }
            if (!boxState.contains(STATE_BOX_VISIBLE)) {
                moveFloatView(posX, posY);
                FloatingService.boxView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Logger.logError("e=" + e, true);
        }
    }

    /**
     * The poll calls this from a background thread, so the narrowing is posted to the host
     * activity's UI thread; if getting the activity or posting throws, it logs and resets the
     * views.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showBoxNarrow() {
        try {
            XSDK.getInstance().getActivity().runOnUiThread(new NarrowRunnable(this));
        } catch (Exception e) {
            Logger.logError("showBoxNarrow is error,e=" + e.toString(), true);
            refreshBoxVisibility();
        }
    }

    /**
     * Posts the shake prompt to the UI thread, which also turns narrowing off; errors fall back to
     * refreshBoxVisibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void hideBoxNarrow() {
        try {
            XSDK.getInstance().getActivity().runOnUiThread(new RecallDialogRunnable(this));
        } catch (Exception e) {
            Logger.logError("hideBoxNarrow is error,e=" + e.toString(), true);
            refreshBoxVisibility();
        }
    }

    protected void setClickListener() {
        try {
            // Any exception here, such as one from a null box view, is only logged.
            FloatingService.boxView.setOnClickListener(new BoxClickListener(this));
        } catch (Exception e) {
            Logger.logError("e=" + e, false);
        }
    }

    /**
     * Opens the account box only when it is gone: the position is clamped to the account box size,
     * the account box goes to posX the first time and to boxSize afterwards, and the rectangle
     * menu is hidden.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void showAccountBox() {
        if (AccountBox.layout.getVisibility() == View.GONE) {
            clampPosition(FloatingService.accountBoxWidth, FloatingService.accountBoxHeight);
            if (isFirstAccountShow) {
                isFirstAccountShow = false;
                AccountBox.layout.setX(posX);
            } else {
                AccountBox.layout.setX(FloatingService.boxSize);
            }
            // Both the account box and the floating box are moved to y = 50, and the stored posY
            // keeps that value.
            SuspendBoxController.posY = 50;
            AccountBox.layout.setY(SuspendBoxController.posY);
            AccountBox.layout.postInvalidate();
            moveFloatView(posX, posY);
            RectangleMenu.layout.setVisibility(View.GONE);
            AccountBox.layout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setTouchListener() {
        FloatingService.boxView.setOnTouchListener(new DragTouchListener());
    }

    /**
     * Shows the box, hides it at 50 ms and shows it again at 100 ms; new Handler() needs a thread
     * with a Looper, so this must be called on one.
     */
    public void refreshShow() {
        try {
            FloatingService.boxView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new HideFloatRunnable(this), 50);
            new Handler().postDelayed(new ShowFloatRunnable(this), 100);
        } catch (Exception e) {
            Logger.logError("refreshShow is error,e=" + e.toString(), true);
        }
    }

    /**
     * A new thread object is built on each call, but it starts only when no poll is running; the
     * flag is set here before start so a quick second call sees it.
     */
    protected void startNarrowCheck() {
        narrowThread = new Thread(new NarrowCheckRunnable(this, 8));
        if (!isNarrowRunning) {
            isNarrowRunning = true;
            narrowThread.start();
        }
    }

    /**
     * Drag handler for the box: down records the start point, move makes the box follow the
     * finger, and up snaps it to an edge and restarts the narrow poll.
     */
    private class DragTouchListener implements View.OnTouchListener {

        private int downX;
        private int downY;
        private int currentX;
        private int currentY;

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every gesture starts as a possible click; ACTION_MOVE clears the flag once
                    // the finger passes the slop.
                    isClickPending = true;
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // The box is hidden while the menus are moved, so the state read below has no
                    // Box_VISIBLE token.
                    FloatingService.boxView.setVisibility(View.GONE);
                    RectangleMenu.layout.setX(FloatingService.boxSize);
                    RectangleMenu.layout.setY(posY);
                    RectangleMenu.layout.postInvalidate();
                    AccountBox.layout.setX(FloatingService.boxSize);
                    AccountBox.layout.setY(posY);
                    AccountBox.layout.postInvalidate();
                    // snap the box to the left or the top edge
                    if (posX < 50 || getBoxState().length() >= 20 || posY >= 50) {
                        SuspendBoxController.posX = 0;
                    } else {
                        SuspendBoxController.posY = 0;
                    }
                    moveFloatView(posX, posY);
                    FloatingService.boxView.setAlpha(FloatingService.normalAlpha);
                    FloatingService.boxView.setVisibility(View.VISIBLE);
                    // Each drag restarts the poll so a box left at the edge can narrow.
                    startNarrowCheck();
                    break;
                case MotionEvent.ACTION_MOVE:
                    currentX = (int) event.getRawX();
                    currentY = (int) event.getRawY();
                    // While the account box is open the finger does not move the stored position;
                    // the box is still clamped and redrawn where it is.
                    if (AccountBox.layout.getVisibility() == View.GONE) {
                        // Centers the box on the finger: a raw x of 300 with a 100 px wide box
                        // gives posX 250.
                        posX = currentX - FloatingService.boxView.getWidth() / 2;
                        posY = currentY - FloatingService.boxView.getHeight() / 2;
                    }
                    clampPosition(FloatingService.boxSize, FloatingService.boxSize);
                    moveFloatView(posX, posY);
                    FloatingService.boxView.setVisibility(View.VISIBLE);
                    // The slop is the scaled paging touch slop for the context set through
                    // setContext.
                    int slop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
                    // a move beyond the slop is a drag, not a click
                    if (Math.abs(downX - currentX) > slop || Math.abs(downY - currentY) > slop) {
                        isClickPending = false;
                    }
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs and BoxClickListener receives taps.
            return false;
        }


    }
}

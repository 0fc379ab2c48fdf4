/*
 * Tests the floating box that the SDK adds to the activity. The box is shown through the
 * floatWindow button and driven with synthetic touch events. The tests then check its position,
 * the menu, the account panel, narrowing and the lifecycle calls. The box keeps its state in
 * SuspendBoxController and FloatingService statics. So startPosition resets them before each test,
 * and removeBox exits the box and waits for any narrow check to end so that none spills into the
 * next test.
 */
package com.sysaro.sdk.suspendbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sysaro.example.ExampleRun;
import com.sysaro.sdk.SdkTestBase;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class FloatWindowTest extends SdkTestBase {
    /**
     * Set by showBox; every synthetic touch is dispatched to it.
     */
    private View box;

    @Before
    public void startPosition() {
        // the controller's statics outlive a test method
        SuspendBoxController.posX = FloatingService.startX;
        SuspendBoxController.posY = FloatingService.startY;
        SuspendBoxController.isAlphaRestorePending = false;
    }

    @After
    public void removeBox() throws Exception {
        BoxManager.getInstance().exit();
        waitFor("narrow check ended", () -> !SuspendBoxController.getInstance().isNarrowRunning);
    }

    private void showBox() throws InterruptedException {
        press("floatWindow");
        assertEquals("floatWindow onSuccess null", result("floatWindow"));
        box = FloatingService.boxView;
        // Touches only make sense once the box has been laid out with a width.
        waitFor("box laid out", () -> box.getWidth() > 0);
    }

    private void touch(int action, float x, float y) {
        // Down and event time 0 and no meta state; x and y are in the box's own coordinates.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        box.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        touch(MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the box stands on screen: the layer's x plus the box's. */
    private void assertAt(float x, float y) {
        // For a box at x 20 inside a layer at x 100 this expects 120; y is the box's alone.
        assertEquals(x, FloatingService.floatView.getX() + box.getX(), 0);
        assertEquals(y, box.getY(), 0);
    }

    private boolean menuShown() {
        return RectangleMenu.layout.getVisibility() == View.VISIBLE;
    }

    @Test
    public void floatWindowShowsTheBoxWhoseClicksToggleTheMenuAndThatNarrows() throws Exception {
        showBox();
        // The layer is added straight to the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), FloatingService.floatView.getParent());
        assertAt(FloatingService.startX, FloatingService.startY);
        tap();
        assertTrue(menuShown());
        assertEquals(box.getY(), RectangleMenu.layout.getY(), 0);
        tap();
        assertFalse(menuShown());
        // Closing the menu lets the box narrow: alpha drops to narrowAlpha and half of it slides
        // past the left edge, so a 100 px box ends at x -50.
        waitFor("narrowed", () -> box.getAlpha() == FloatingService.narrowAlpha);
        assertAt(-FloatingService.boxSize / 2f, FloatingService.startY);
        // A tap on a narrowed box only restores it to normal alpha at x 0; the menu stays closed.
        tap();
        assertEquals(FloatingService.normalAlpha, box.getAlpha(), 0);
        assertAt(0, FloatingService.startY);
        assertFalse(menuShown());
    }

    @Test
    public void dragKeepsTheBoxOnScreenAndSnapsItToTheLeftOrTopEdge() throws Exception {
        showBox();
        int w = FloatingService.screenWidth, h = FloatingService.screenHeight, s = FloatingService.boxSize;
        touch(MotionEvent.ACTION_DOWN, 1, 1);
        // During the move the box is clamped inside the screen, at most w - s across and h - s
        // down.
        touch(MotionEvent.ACTION_MOVE, w + 100, h + 100);
        assertAt(w - s, h - s);
        touch(MotionEvent.ACTION_UP, w + 100, h + 100);
        // On release it snaps to the left edge and keeps its height.
        assertAt(0, h - s);
        drag(-100, -100);
        assertAt(0, 0);
        // Dropped near the top, it snaps there instead; with w 1080 and s 100 the expected x is
        // 490.
        drag(w / 2, 10);
        assertAt(w / 2 - s / 2, 0);
        // The click that follows a drag is swallowed, so the menu stays closed.
        box.performClick();
        assertFalse("a drag is no click", menuShown());
        tap();
        drag(w / 2, 10);
        assertAt(0, 0);
        // With the menu open, the same drag ends at the top left corner and leaves the menu shown.
        assertTrue(menuShown());
    }

    @Test
    public void theBoxNarrowsOnlyWhileItRestsAloneAtAnEdge() throws Exception {
        showBox();
        drag(FloatingService.screenWidth / 2, 10);
        float x = box.getX();
        waitFor("narrowed at the top", () -> box.getAlpha() == FloatingService.narrowAlpha);
        // Narrowing at the top edge hides the upper half and keeps x.
        assertAt(x, -FloatingService.boxSize / 2f);
        tap();
        assertAt(x, 0);
        tap();
        find(RectangleMenu.layout, "账号").performClick();
        ExampleRun.idle(4500);
        // 4.5 s pass with the account panel open, and the box is still at normal alpha.
        assertEquals("not while the panel is open", FloatingService.normalAlpha, box.getAlpha(), 0);
        find(AccountBox.layout, "关闭").performClick();
        waitFor("narrowed once the panel closed", () -> box.getAlpha() == FloatingService.narrowAlpha);
        // Once the panel closes it narrows again, this time half past the left edge.
        assertEquals(-FloatingService.boxSize / 2f, box.getX(), 0);
    }

    @Test
    public void menuOpensAccountAndKefuAndHidesUntilAShakeLogoutNeedsNoBox() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow SensorManager so that hiding the box has a
        // sensor to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        showBox();
        tap();
        find(RectangleMenu.layout, "账号").performClick();
        assertTrue(AccountBox.layout.getVisibility() == View.VISIBLE && !menuShown());
        // Before any login, the panel shows - - - in place of a user name.
        assertNotNull(find(AccountBox.layout, "- - -"));
        registerAndLogin("floaty", "secret123");
        waitFor("user name", () -> find(AccountBox.layout, "floaty") != null);
        find(AccountBox.layout, "关闭").performClick();

        tap();
        find(RectangleMenu.layout, "客服").performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("page/wap/kefu?"));
        tap();
        find(RectangleMenu.layout, "隐藏").performClick();
        assertEquals("\u6447\u6643\u4e00\u4e0b\uff0c\u5c31\u80fd\u91cd\u65b0\u5524\u51fa\u60ac\u6d6e\u7a97\u4e86\uff01", ShadowToast.getTextOfLatestToast());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        // A reading of gravity alone is not a shake, so alpha is unchanged.
        assertEquals(FloatingService.normalAlpha, box.getAlpha(), 0);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.8f}).build());
        // A strong x reading counts as the shake: the box returns at narrow alpha and its single
        // listener unregisters.
        assertEquals(FloatingService.narrowAlpha, box.getAlpha(), 0);
        assertTrue("one shake only", shadowOf(sensors).getListeners().isEmpty());

        // With the box released, logout and switchUser still work and open the login page.
        XSDK.getInstance().release(activity);
        press("logout");
        result("logout onSuccess");
        press("switchUser");
        waitFor("login page", () -> LoginManager.getInstance().getDialog().isShowing());
    }

    @Test
    public void lifecycleHidesShowsMeasuresAndReleasesTheBox() throws Exception {
        showBox();
        View floatView = FloatingService.floatView;
        XSDK.getInstance().onStop(activity);
        assertEquals(View.GONE, floatView.getVisibility());
        XSDK.getInstance().onRestart(activity);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        int width = FloatingService.screenWidth;
        // Switching to landscape and forwarding the configuration swaps the measured sides: the
        // old width becomes the height.
        RuntimeEnvironment.setQualifiers("+land");
        XSDK.getInstance().onConfigurationChanged(activity, activity.getResources().getConfiguration());
        assertEquals(width, FloatingService.screenHeight);
        XSDK.getInstance().release(activity);
        assertNull(floatView.getParent());
        assertNull(FloatingService.floatView);
        // With the activity finished, showing the box fails with SHOW_BOX_NO_ACTIVITY.
        activity.finish();
        press("floatWindow");
        result("floatWindow onFailure " + BoxManager.SHOW_BOX_NO_ACTIVITY);
    }
}

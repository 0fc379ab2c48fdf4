/*
 * Drives the example Activity on the JVM. start() points the SDK at a local VendorServer, grants
 * two runtime permissions and builds the Activity through create, start and resume. idle() lets
 * the paused main looper catch up with real time. run() presses named buttons with a pause after
 * each and stops the server in every case.
 */
package com.sysaro.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sysaro.stub.VendorServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example game under Robolectric, with the vendor-server stand-in running on loopback
 * and the SDK's settings pointed at it: `mvn test -Dtest=ExampleRun`. Buttons named in
 * -Dexample.press=login,pay,... are pressed in order.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** Starts the server, points the SDK at it and starts the example Activity. */
    public static ExampleActivity start(VendorServer server) {
        // This must come before the Activity is built, because onCreate already calls XSDK init.
        server.pointSdkAtThis();
        // the player allows what the SDK asks for at login
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ExampleActivity.class).setup().get();
    }

    /**
     * Runs the main looper for about the given time, its clock moving with the time that passes,
     * so answers from the server arrive and delayed steps run.
     */
    public static void idle(long millis) throws InterruptedException {
        long last = System.currentTimeMillis(), end = last + millis;
        // Runs what is already queued before any time passes, so idle(0) still drains pending
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
        while (last < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            // Advancing by the real elapsed time keeps the looper's clock in step with the wall
            // clock. For example, idle(500) sleeps about 25 times for 20 ms and moves the clock
            // about 500 ms in total, which releases postDelayed steps due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    @Test
    public void run() throws Exception {
        VendorServer server = new VendorServer(ExampleActivity.CLIENT_KEY);
        try {
            ExampleActivity activity = start(server);
            idle(500);
            // The default "" splits into one empty name, which is skipped below, so with no
            // property only start-up runs. Each name must equal a button label exactly for the tag
            // lookup to find it.
            for (String name : System.getProperty("example.press", "").split(",")) {
                if (name.isEmpty()) continue;
                activity.getWindow().getDecorView().findViewWithTag(name).performClick();
                idle(1000);
            }
        } finally {
            server.stop();
        }
    }
}

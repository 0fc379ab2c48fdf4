package com.sysaro.sdk;

import static org.junit.Assert.assertTrue;

import com.sysaro.example.ExampleActivity;
import com.sysaro.example.ExampleRun;
import com.sysaro.stub.VendorServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts the example game against the vendor-server stand-in (one per test JVM; every
 * test class runs in its own JVM, so the SDK's singletons start fresh for each class).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static VendorServer server;
    protected ExampleActivity activity;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = new VendorServer(ExampleActivity.CLIENT_KEY);
        }
        activity = ExampleRun.start(server);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ExampleRun.idle(20);
        }
    }

    /** Presses the example's button for an XSDK call, as a player would. */
    protected void press(String button) {
        activity.getWindow().getDecorView().findViewWithTag(button).performClick();
    }

    /** Waits for a listener result that starts with the given text and returns it. */
    protected String result(String prefix) throws InterruptedException {
        waitFor(prefix, () -> activity.results.stream().anyMatch(r -> r.startsWith(prefix)));
        return activity.results.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }
}

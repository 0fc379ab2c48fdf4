/*
 * Base for Robolectric tests that drive the example game the way a player would. Each test gets a
 * fresh ExampleActivity started against one shared VendorServer. Helpers then press tagged buttons
 * and pump the main looper until a condition or a listener result appears. They also find views by
 * their text, run a first registration and read ReportManager's static fields.
 */
package com.sysaro.sdk;

import static org.junit.Assert.assertTrue;

import com.sysaro.example.ExampleActivity;
import com.sysaro.example.ExampleRun;
import com.sysaro.stub.VendorServer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.view.LoginView;
import com.sysaro.sdk.report.ReportManager;

import java.lang.reflect.Field;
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
        // The server is static, so later tests in the same class reuse it, along with whatever
        // accounts and requests it already holds.
        if (server == null) {
            server = new VendorServer(ExampleActivity.CLIENT_KEY);
        }
        activity = ExampleRun.start(server);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time. Each round idles 20 ms of looper time and checks again,
        // and the assertion fails the test once 10 s pass without the condition.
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
        // Listener results are scanned again after the wait, so the first matching entry is
        // returned even if later entries also match.
        return activity.results.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }

    /** The first view under root (depth first) whose text is the given one, or null. */
    protected static View find(View root, String text) {
        // The whole text must match exactly, so "注册" does not match a label that merely contains
        // it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** First login of a new player: the register page opens, a new account is made and used. */
    protected void registerAndLogin(String user, String password) throws InterruptedException {
        press("login");
        // Pressing login for a new player opens the SDK dialog on its register page, which
        // LoginManager holds as primaryView.
        waitFor("register page", () -> LoginManager.getInstance().primaryView != null
                && LoginManager.getInstance().getDialog().isShowing());
        LoginView page = LoginManager.getInstance().primaryView;
        page.userInput.editText.setText(user);
        page.passwordInput.editText.setText(password);
        // The agreement box must be checked, or registration stops at a toast before anything is
        // sent.
        page.agreement.setChecked(true);
        find(page.getView(), "注册").performClick();
        result("login onSuccess");
    }

    /** What ReportManager keeps from the reports built so far (its stat urls never reach the stand-in). */
    protected static Object reported(String field) throws Exception {
        // f.get(null) reads a static field, so the name must be a static field of ReportManager.
        Field f = ReportManager.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }
}

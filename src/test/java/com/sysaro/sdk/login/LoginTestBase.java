/*
 * Gives the login tests their shared setup and helpers: every test starts after the login throttle
 * has passed and ends with the login dialog closed. The helpers reach LoginManager's views, click
 * them by text, fill forms and read what the test server and the activity recorded.
 */
package com.sysaro.sdk.login;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaro.sdk.SdkTestBase;
import com.sysaro.sdk.login.data.AccountStore;
import com.sysaro.sdk.login.view.LoginView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** What the login tests share: the throttle, the dialog left behind, and ways into the pages. */
public abstract class LoginTestBase extends SdkTestBase {

    /** login and switchUser calls within 1500 ms of the previous one are dropped. */
    @Before
    public void waitOutTheThrottle() throws InterruptedException {
        // 1600 ms leaves a 100 ms margin over the 1500 ms throttle.
        Thread.sleep(1600);
    }

    /** The SDK's singletons outlive a test: leave no login dialog behind. */
    @After
    public void closeTheDialog() {
        lm().closeDialog();
        // Idling runs whatever the close queued on the main looper, so the next test starts with
        // no dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoginManager lm() {
        return LoginManager.getInstance();
    }

    static AccountStore store() {
        return lm().accountStore;
    }

    static void click(String text) {
        // Only views under the mask layout are searched, so separate dialogs such as the bind
        // dialog are reached through their own decor view.
        View view = find(lm().getMaskLayout(), text);
        assertNotNull("no view " + text, view);
        view.performClick();
        // Runs the tasks the click queued so the caller sees the resulting page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(LoginView page, String user, String password) {
        page.userInput.editText.setText(user);
        page.passwordInput.editText.setText(password);
    }

    void openPages(String button) throws InterruptedException {
        press(button);
        // Ready only once the dialog shows and the current page is the primary view, so every
        // caller starts on the first page.
        waitFor("pages", () -> lm().getDialog() != null && lm().getDialog().isShowing()
                && lm().loginView == lm().primaryView && lm().primaryView != null);
    }

    static void toast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    static Map<String, String> last(String path) {
        List<Map<String, String>> sent = server.requests(path);
        // An empty map when nothing was sent, so get on it yields null instead of failing.
        return sent.isEmpty() ? Map.of() : sent.get(sent.size() - 1);
    }

    long count(String prefix) {
        return activity.results.stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** The first EditText under root with this hint. */
    static EditText byHint(View root, String hint) {
        // String.valueOf turns a missing hint into a string, so a view without a hint does not
        // throw.
        if (root instanceof EditText && hint.equals(String.valueOf(((TextView) root).getHint()))) {
            return (EditText) root;
        }
        // Searches depth-first in child order; a view that is not a ViewGroup runs no iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = byHint(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

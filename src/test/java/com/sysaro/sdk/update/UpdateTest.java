/*
 * Tests the SDK's update check from start to finish. Each test sets what the server reports as the
 * latest version, or queues a raw answer for the version-info path. It then presses checkUpdate on
 * the test activity and compares the callback line the activity recorded with the expected update
 * code and message.
 */
package com.sysaro.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkTestBase;
import com.sysaro.sdk.XSDK;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends SdkTestBase {

    /**
     * Clears the old results and the shadow's last dialog first, so the wait only ends on a dialog
     * raised by this press and the click reaches that dialog.
     */
    private void answerDialog(int button) throws InterruptedException {
        activity.results.clear();
        ShadowAlertDialog.reset();
        press("checkUpdate");
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /**
     * Clears earlier results before pressing, so each call reports only this check.
     */
    private String check() throws InterruptedException {
        activity.results.clear();
        press("checkUpdate");
        return result("checkUpdate");
    }

    @Test
    public void aNewerVersionIsOfferedAndOpened() throws Exception {
        // Version 99 is meant to be newer than the installed build, so a dialog is offered that
        // points at the given download URL.
        server.setLatestVersion(99, server.baseUrl() + "download/v99");
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("checkUpdate onSuccess null", result("checkUpdate"));
        // Pressing the positive button opens the URL with an ACTION_VIEW intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "download/v99", opened.getDataString());
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("checkUpdate onCancel", result("checkUpdate"));
    }

    @Test
    public void eachFailureHasItsUpdateCode() throws Exception {
        // Reporting the installed versionCode itself must count as "no new version", so an equal
        // code is not treated as newer.
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        server.setLatestVersion(version, server.baseUrl() + "download");
        assertEquals("checkUpdate onFailure " + XSDK.UPDATE_NO_NEW_VERSION + " 已是最新版本", check());

        // A non-JSON body gives the fixed check-failure text. A JSON envelope with a nonzero code,
        // as on the next lines, passes the server's own message through under the same update
        // code.
        server.answerNextRaw(SdkConstants.versionInfoPath, "<html>busy</html>");
        assertEquals("checkUpdate onFailure " + XSDK.UPDATE_CHECK_VERSION_FAILURE + " 检查版本失败", check());
        server.answerNext(SdkConstants.versionInfoPath, 9, "停服维护");
        assertEquals("checkUpdate onFailure " + XSDK.UPDATE_CHECK_VERSION_FAILURE + " 停服维护", check());

        // Binds port 0 to get a free port and closes it again, so nothing listens there and the
        // request fails at connect. Only the prefix is compared because the error text after the
        // code varies.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Restored in finally, so later tests reach the server again even if the assertion fails.
        String base = SdkConstants.apiBaseUrl;
        SdkConstants.apiBaseUrl = "http://localhost:" + port + "/";
        try {
            assertTrue(check().startsWith("checkUpdate onFailure " + XSDK.UPDATE_NET_ERROR + " "));
        } finally {
            SdkConstants.apiBaseUrl = base;
        }
    }
}

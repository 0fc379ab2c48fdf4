/*
 * Covers XSDK's public calls end to end: init storing the game keys, the resend of a refused
 * activation, log types routed to their reports, and request signatures checked against the
 * server. It also covers the exit dialog, the web support page and the lifecycle callbacks.
 * Reports are observed as dcs posts recorded by VendorServer, and each post's time field lets a
 * test keep only the posts made after a given moment.
 */
package com.sysaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.sysaro.example.ExampleActivity;
import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.grant.PermissionManager;
import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.login.dialog.LoginTipDialog;
import com.sysaro.sdk.report.ReportManager;
import com.sysaro.sdk.suspendbox.FloatingService;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.SpUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class XsdkTest extends SdkTestBase {

    // ReportManager's stat urls are fixed https addresses: in this class https goes to the stand-in.
    static {
        // The factory can be set only once per JVM, which fits each test class running in its own
        // JVM. Returning null for any other protocol leaves http and the rest on their default
        // handlers.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL(server.baseUrl() + url.getFile().substring(1)).openConnection();
            }
        });
    }

    /** The value of field in each dcs post made since the given time, sorted. */
    private static List<String> dcs(String field, long since) {
        // Posts without the field, or whose own time is earlier than since, are skipped. The
        // values come back sorted, so assertions compare contents rather than the order the posts
        // were sent in.
        return server.requests("dcs").stream().filter(r -> r.containsKey(field)
                        && Long.parseLong(r.get("time")) >= since)
                .map(r -> r.get(field)).sorted().collect(Collectors.toList());
    }

    @Test
    public void initStoresTheGameAndReportsOpenApp() throws Exception {
        assertEquals("init onSuccess null", result("init"));
        assertEquals("7", ChannelPrefs.getChannelId(activity));
        assertEquals(ExampleActivity.CLIENT_KEY, SdkSettings.clientKey);
        assertEquals(ExampleActivity.CLIENT_ID, AccountStorage.getInstance(activity).clientId);
        assertEquals(ExampleActivity.CLIENT_KEY, AccountStorage.getInstance(activity).clientKey);
        // Type "1" is the open-app report, which init sends asynchronously, so the test waits for
        // it.
        waitFor("OPEN_APP at dcs", () -> dcs("type", 0).contains("1"));
        assertEquals(ExampleActivity.CLIENT_ID, reported("clientId"));
    }

    @Test
    public void refusedActivationIsSentAgainLaterSignedAfresh() throws Exception {
        String path = "api/statis/activation";
        // Init marks the activation as taken by storing "1" under "activation" in the "log" file,
        // and the test waits for that before counting sends.
        waitFor("activation at init", () -> "1".equals(SpUtils.getString("log", "activation", "0")));
        int sent = server.requests(path).size();
        // Clearing the flag and making the next answer code 1 forces exactly one refused send.
        SpUtils.putString("log", "activation", "0");
        server.answerNext(path, 1, "busy");
        ReportManager.reportEvent("activation", null);
        waitFor("refusal", () -> server.requests(path).size() == sent + 1);
        // The refusal is handled on the http-client thread, so waiting until no thread of that
        // name is left ensures its callback has finished before looper time is advanced.
        waitFor("the refused send's thread to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("http-client")));
        // Six seconds of main-looper time pass so that a delayed resend becomes due. The final
        // check expects exactly one more post, which is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor("resend taken", () -> "1".equals(SpUtils.getString("log", "activation", "0")));
        assertEquals(sent + 2, server.requests(path).size());
    }

    @Test
    public void logRoutesEachTypeToItsReports() throws Exception {
        press("log");
        // Pressing log sends a create-role report of type "4". Its role id, role name and server
        // name must match what the example passed.
        waitFor("CREATE_ROLE at dcs", () -> dcs("type", 0).contains("4"));
        Map<String, String> role = server.requests("dcs").stream()
                .filter(r -> "4".equals(r.get("type"))).findFirst().get();
        assertEquals("r100", role.get(XSDK.LOG_KEY_ROLEID));
        assertEquals("hero", role.get(XSDK.LOG_KEY_ROLENAME));
        assertEquals("server one", role.get(XSDK.LOG_KEY_SERVERNAME));
        assertEquals("hero", reported("roleName"));

        Bundle bundle = new Bundle();
        bundle.putString(XSDK.LOG_KEY_ROLEID, "r200");
        bundle.putString(XSDK.LOG_KEY_ROLENAME, "mage");
        bundle.putString(XSDK.LOG_KEY_LEVEL, "9");
        XSDK.getInstance().log(activity, XSDK.SELECT_ROLE, bundle);
        // SELECT_ROLE and LEVEL_UP update ReportManager's remembered roleName and grade at once,
        // with no wait.
        assertEquals("mage", reported("roleName"));
        XSDK.getInstance().log(activity, XSDK.LEVEL_UP, bundle);
        assertEquals("9", reported("grade"));
        waitFor("LEVEL_UP at dcs", () -> dcs("type", 0).contains("5"));
        // Level-up is report type "5", and no type "6" may appear among the posts.
        assertFalse(dcs("type", 0).contains("6"));
    }

    @Test
    public void signedPostsPassTheServerCheck() throws Exception {
        Map<String, String> fields = new HashMap<>();
        // The value holds non-ASCII text, &, = and +, which must survive form encoding, and the
        // null value is signed as an empty one.
        fields.put("role", "勇者 & co=1+2");
        fields.put("empty", null);
        fields.put("time", "1700000000000");
        List<NameValuePair> params = new ArrayList<>();
        fields.forEach((k, v) -> params.add(new BasicNameValuePair(k, v)));
        params.add(new BasicNameValuePair("sign", SignUtils.sign(fields)));
        String[] answer = new String[1];
        HttpClient.post(activity, SdkConstants.dcsUrl, params, new HttpClient.Callback() {
            public void onSuccess(JSONObject json) {
                answer[0] = "ok";
            }

            public void onFailure(String code, String msg) {
                answer[0] = code + " " + msg;
            }
        });
        waitFor("dcs answer", () -> answer[0] != null);
        assertEquals("ok", answer[0]);
        // Every recorded dcs post, including the SDK's own reports, is re-signed without its sign
        // field and must give the same value that was sent.
        for (Map<String, String> post : server.requests("dcs")) {
            String sign = post.remove("sign");
            assertEquals(SignUtils.sign(post), sign);
        }
    }

    @Test
    public void exitDialogConfirmsOrCancels() throws Exception {
        // Opens the exit dialog twice, confirming it the first time and cancelling it the second.
        // The reset stops the earlier dialog from being returned as the latest one.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            ShadowAlertDialog.reset();
            press("showExitDialog");
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        }
        // There are three results: the init answer first, then one per button press, in press
        // order.
        waitFor("both answers", () -> activity.results.size() == 3);
        assertEquals("showExitDialog onSuccess null", activity.results.get(1));
        assertEquals("showExitDialog onCancel", activity.results.get(2));
    }

    @Test
    public void webKefuOpensWithTheAccount() throws Exception {
        // The support page needs a logged-in account, so one is registered first.
        registerAndLogin("kefu01", "secret12");
        press("showWebKefu");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address is the server's kefu page, with client id, device id, the account's
        // suid and the user name as query parameters, in that order.
        assertEquals(server.baseUrl() + "page/wap/kefu?client_id=" + ExampleActivity.CLIENT_ID + "&did="
                + AccountStorage.getInstance(activity).deviceId + "&suid="
                + LoginManager.getInstance().currentAccount.suid + "&user_name=kefu01", page.getDataString());
    }

    @Test
    public void lifecycleReportsAndSettlesWhatWaits() throws Exception {
        press("floatWindow");
        result("floatWindow onSuccess");
        // A tip dialog and a pending permission request are set up first, so the lifecycle calls
        // below have something to settle.
        LoginManager.tipDialog = new LoginTipDialog(activity, "tip");
        boolean[] granted = new boolean[1];
        new PermissionManager().request(activity, new String[]{Manifest.permission.CAMERA},
                new PermissionManager.Callback() {
                    public void onGranted() {
                        granted[0] = true;
                    }

                    public void onDenied() {
                    }
                });
        // The grant comes after the request, so only the onResume check can report it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Only lifecycle posts at or after this moment are counted below.
        long since = System.currentTimeMillis();

        XSDK.getInstance().onResume(activity);
        assertTrue(granted[0]);
        // onResume shows the pending tip as a toast; onStop then cancels that toast and hides the
        // floating view.
        assertEquals("tip", ShadowToast.getTextOfLatestToast());
        XSDK.getInstance().onStop(activity);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        assertEquals(View.GONE, FloatingService.floatView.getVisibility());
        XSDK.getInstance().release(activity);
        assertNull(FloatingService.floatView);
        XSDK.getInstance().onDestroy(activity);
        LoginManager.tipDialog = null;
        waitFor("lifecycle codes", () -> dcs("code", since).size() >= 4);
        // dcs sorts the codes, so this checks that the four lifecycle posts carry 2, 3 and two 4s,
        // whatever order they were sent in.
        assertEquals(Arrays.asList("2", "3", "4", "4"), dcs("code", since));
    }
}

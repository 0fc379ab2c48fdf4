/*
 * Tests the login dialog's rules through LoginTestBase helpers: input checks that stop before any
 * request, and the toast and account handling for each auto-login answer code. It also tests the
 * retry popup's countdown, AccountStore's ordering and slots, permission prompts settled on
 * resume, and the real-name form that follows the bind check. Each auto-login case stores an
 * account in the last slot, scripts the server's next answer and opens the pages.
 */
package com.sysaro.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.AccountStore;
import com.sysaro.sdk.login.dialog.BaseDialog;
import com.sysaro.sdk.login.view.LoginView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginRulesTest extends LoginTestBase {
    private static final String AUTO = "service/user/auto_login";
    /**
     * Toast shown for code 406 when the message has no usable countdown.
     */
    private static final String BUSY = "登录繁忙，请您稍后再尝试登录";

    /** The stored account's next auto login gets this answer; returns the toast it shows. */
    private String autoLoginAnswered(Account account, int code, String message) throws InterruptedException {
        // Storing the account in the last slot makes opening login try an auto login with it.
        store().putAccount(account, AccountStore.LAST_KEY);
        // Lets 1.6 s of real time pass between consecutive logins, as the other tests here also do
        // before pressing login again.
        Thread.sleep(1600);
        server.answerNext(AUTO, code, message);
        openPages("login");
        return ShadowToast.getTextOfLatestToast();
    }

    private static Account account(String name, String suid, String autoStr) {
        Account account = new Account();
        account.username = name;
        account.suid = suid;
        account.autoStr = autoStr;
        return account;
    }

    /**
     * Renders each account as "name:autoStr", e.g. "b:" once its auto string is cleared, so order
     * and auto strings are checked in one list.
     */
    private static List<String> names(List<Account> accounts) {
        List<String> names = new ArrayList<>();
        accounts.forEach(a -> names.add(a.username + ":" + a.autoStr));
        return names;
    }

    @Test
    public void inputChecksShowTheirToastAndSendNothing() throws Exception {
        int regs = server.requests("oauth2/reg").size();
        openPages("login");
        String badName = "用户名格式不对\n请输入3-20位字母或数字";
        String badPassword = "密码格式不对\n请输入6-20位字符";
        // Each row is username, password and expected toast. Names need 3 to 20 letters or digits,
        // passwords need 6 to 20 characters, and the agreement must be ticked last.
        String[][] cases = {{"", "secret1", "请输入用户名"}, {"ab", "secret1", badName},
            {"ab_cd", "secret1", badName}, {"a2345678901234567890x", "secret1", badName},
            {"abc", "", "请输入密码"}, {"abc", "12345", badPassword},
            {"abc", "123456789012345678901", badPassword}, {"abc", "123456", "请您确认是否同意《用户协议守则》"}};
        for (String[] c : cases) {
            type(lm().primaryView, c[0], c[1]);
            click("注册");
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(regs, server.requests("oauth2/reg").size());
        // the login form only wants 3 characters of any kind, and no agreement
        click("已有账号，登录");
        type(lm().primaryView, "a_b", "12345678901234567890");
        click("登录");
        toast("用户名或密码错误");
        // The server's rejection shows the request went out, with the name unchanged.
        assertEquals("a_b", last("oauth2/login").get("user"));
        click("注册账号");
        assertEquals(LoginView.REGISTER_MODE, lm().primaryView.getMode());
        type(lm().primaryView, "a2345678901234567890", "123456");
        lm().primaryView.agreement.setChecked(true);
        click("注册");
        assertTrue(result("login onSuccess").contains("username=a2345678901234567890"));
    }

    @Test
    public void answerCodesBringThePagesBackAndDropTheAutoLoginWhenExpired() throws Exception {
        registerAndLogin("kate01", "secret1");
        Account kate = store().getAccount(AccountStore.LAST_KEY);
        // Rows are code, expected toast and whether the last-slot account survives: 401, 404 and
        // 405 drop it, while 400, 403 and 406 keep it.
        Object[][] cases = {{400, "错误请求，请重新登录 400", true}, {401, "登录信息已过期，请重新登录", false},
            {403, "访问失败，请重新登录 403", true}, {404, "登录信息已过期，请重新登录 404", false},
            {405, "您已修改密码，请重新登录", false}, {406, BUSY, true}};
        for (Object[] c : cases) {
            // Every code is sent with the message "busy", which has no countdown, so 406 gives
            // only the plain busy toast.
            assertEquals(c[1], autoLoginAnswered(kate, (Integer) c[0], "busy"));
            assertEquals("code " + c[0], c[2], store().getAccount(AccountStore.LAST_KEY) != null);
            assertEquals(kate.autoStr, last(AUTO).get("autoStr"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            closeTheDialog();
        }
        // Only the registration produced a login result; none of the refused auto logins reported
        // to the listener.
        assertEquals(1, activity.results.stream().filter(r -> r.startsWith("login")).count());
    }

    @Test
    public void busyAnswerCountsDownTheSecondsInBracketsThenRetries() throws Exception {
        registerAndLogin("liam01", "secret1");
        Account liam = store().getAccount(AccountStore.LAST_KEY);
        // A countdown of 0, or a non-number in the brackets, still gives only the busy toast.
        assertEquals(BUSY, autoLoginAnswered(liam, 406, "请稍候(0)秒"));
        closeTheDialog();
        assertEquals(BUSY, autoLoginAnswered(liam, 406, "请稍候(x)秒"));
        closeTheDialog();
        int sent = server.requests(AUTO).size();
        Thread.sleep(1600);
        server.answerNext(AUTO, 406, "请稍候(2)秒");
        press("login");
        // With "(2)" the answer opens the retry popup instead, and the login dialog is hidden
        // while the popup shows.
        waitFor("retry popup", () -> lm().popupWindow != null && lm().popupWindow.isShowing());
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The retry button starts disabled, labelled with the seconds left, and loses the number
        // once the countdown ends.
        assertFalse(find(popup, "重试(2)").isEnabled());
        assertFalse(lm().getDialog().isShowing());
        waitFor("countdown", () -> find(popup, "重试") != null);
        find(popup, "重试").performClick();
        // sent was counted before the press, so the refused send and the retry make two.
        waitFor("retry", () -> server.requests(AUTO).size() == sent + 2);
        waitFor("login", () -> lm().currentAccount != null && lm().getDialog() == null);
        assertEquals(2, activity.results.stream().filter(r -> r.startsWith("login onSuccess")).count());
    }

    @Test
    public void accountStoreKeepsTheLatestFirstAndItsSlots() throws Exception {
        AccountStore s = new AccountStore(activity);
        s.addAccount(account("a", "1", "s1"));
        s.addAccount(account("b", "2", "s2"));
        s.addAccount(account("a", "1", "s3"));
        // Adding a known name replaces its entry and moves it to the front: adding a, b, then a
        // again gives a:s3 before b:s2.
        assertEquals(List.of("a:s3", "b:s2"), names(s.load()));
        s.saveAccount(account("b", "2", "s4"));
        s.saveAccount(account("c", "3", "s5"));
        s.addAccount(account("", "", "x"));
        // saveAccount updates b where it stands but puts the new c first, and an account with an
        // empty name is not added.
        assertEquals(List.of("c:s5", "a:s3", "b:s4"), names(s.load()));
        s.deleteAccount(account("a", "1", ""));
        s.markLoggedOut(account("b", "2", "s4"));
        // deleteAccount matches by name, not by auto string. markLoggedOut keeps b but empties its
        // auto string, so isSaved turns false.
        assertEquals(List.of("c:s5", "b:"), names(s.load()));
        assertFalse(AccountStore.findAccount(s.load(), "b").isSaved());
        s.putAccount(account("c", "3", "s5"), AccountStore.LAST_KEY);
        assertEquals("s5", s.getAccount(AccountStore.LAST_KEY).autoStr);
        // The last and current slots are separate: filling one leaves the other empty, and putting
        // null clears a slot.
        assertNull(s.getAccount(AccountStore.CURRENT_KEY));
        s.putAccount(null, AccountStore.LAST_KEY);
        assertNull(s.getAccount(AccountStore.LAST_KEY));
        assertNull(AccountStore.findAccount(null, "c"));
    }

    @Test
    public void permissionsAreAskedAndSettledOnResume() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        press("login");
        // With phone-state permission denied, pressing login asks for that permission first.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        XSDK.getInstance().onResume(activity);
        // If the permission is still denied on resume, the login fails with code 0, and both the
        // message and the toast name the phone permission.
        assertTrue(result("login onFailure 0 ").contains("电话"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\"电话\"权限"));
        Thread.sleep(1600);
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press("login");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // While storage permission is being asked for, no login dialog exists; granting it and
        // resuming opens the pages.
        assertNull(lm().getDialog());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XSDK.getInstance().onResume(activity);
        waitFor("pages", () -> lm().getDialog() != null && lm().getDialog().isShowing());
    }

    @Test
    public void realNameFormFollowsTheBindCheckWhenTheGameAsks() throws Exception {
        // The game requires real-name verification, and mia01 exists with a bound phone.
        server.setGameVerify(true);
        server.addAccount("mia01", "secret1");
        server.setBound("mia01", true);
        openPages("login");
        click("已有账号，登录");
        type(lm().primaryView, "mia01", "secret1");
        click("登录");
        waitFor("real-name form", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "实名认证") != null);
        // For a bound account the real-name form comes straight after login, with no BaseDialog
        // shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BaseDialog));
        ShadowDialog.getLatestDialog().dismiss();
        openPages("switchUser");
        type(lm().primaryView, "mia02", "secret1");
        lm().primaryView.agreement.setChecked(true);
        click("注册");
        // The newly registered mia02 has no bound phone, so the bind dialog, a BaseDialog, opens
        // first.
        waitFor("bind dialog", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        // Verification is switched off only after the bind dialog is up, and closing that dialog
        // must still lead to the real-name form.
        server.setGameVerify(false);
        Dialog bind = ShadowDialog.getLatestDialog();
        find(bind.getWindow().getDecorView(), "关闭").performClick();
        waitFor("real-name form", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "实名认证") != null);
        assertFalse(bind.isShowing());
    }
}

/*
 * Drives the SDK's login pages end to end under Robolectric. Each test presses a button of the
 * example activity, clicks views by their text and fills forms. It then checks the requests the
 * test server received, the result strings the activity recorded and the AccountStore slots.
 * press, result, waitFor, find, registerAndLogin and server are inherited, and LoginTestBase adds
 * the click, typing and lookup helpers used here. LoginManager is one shared instance, so tests
 * that log in twice sleep 1600 ms between the calls to get past its 1500 ms throttle.
 */
package com.sysaro.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sysaro.example.ExampleActivity;
import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkListener;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.AccountStore;
import com.sysaro.sdk.login.dialog.BaseDialog;
import com.sysaro.sdk.login.dialog.RecoverPasswordDialog;
import com.sysaro.sdk.login.dialog.ResetPasswordDialog;
import com.sysaro.sdk.login.view.DialogType;
import com.sysaro.sdk.login.view.LoginView;
import com.sysaro.sdk.login.view.PhoneView;
import com.sysaro.sdk.login.view.SmsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends LoginTestBase {

    @Test
    public void firstLoginRegistersAndStoresTheAccount() throws Exception {
        // Collects the username of every register callback; the assertion further down expects
        // exactly one entry, so the listener fires once for one registration.
        List<String> registered = new ArrayList<>();
        XSDK.getInstance().setRegisterListener(new SdkListener() {
            public void onSuccess(Bundle b) { registered.add(b.getString("username")); }
            public void onFailure(int code, String msg) { }
            public void onCancel() { }
        });
        openPages("login");
        // With no stored account the first page opens in register mode, so the form can be filled
        // and submitted at once.
        assertEquals(LoginView.REGISTER_MODE, lm().primaryView.getMode());
        type(lm().primaryView, "alice01", "secret1");
        lm().primaryView.agreement.setChecked(true);
        click("注册");
        Map<String, String> reg = last("oauth2/reg");
        // The reg request is flagged encrypted, and its pwd differs from the typed password, so
        // the password is not sent as typed.
        assertEquals("1", reg.get("encrypted"));
        assertNotEquals("secret1", reg.get("pwd"));
        String ok = result("login onSuccess");
        // The whole result string is the assertion message, so a failure shows it; it must hold a
        // word-character access_token, the username, a numeric suid and a signStr key.
        assertTrue(ok, ok.matches(".*access_token=\\w+.*") && ok.contains("username=alice01")
                && ok.matches(".*suid=\\d+.*") && ok.contains("signStr="));
        assertEquals(List.of("alice01"), registered);
        assertNull(lm().getDialog());
        // A registration is saved in the LAST_KEY slot, which the next login reads to log in
        // automatically.
        assertEquals("alice01", store().getAccount(AccountStore.LAST_KEY).username);
    }

    @Test
    public void loginFormShowsTheServersMessageThenLogsIn() throws Exception {
        // Seeds an existing account on the test server so that the login form, not registration,
        // is exercised.
        server.addAccount("bob01", "secret2");
        openPages("login");
        click("已有账号，登录");
        type(lm().primaryView, "bob01", "wrongpw");
        click("登录");
        // A wrong password shows the server's message as a toast and leaves the dialog open for
        // another try.
        toast("用户名或密码错误");
        assertTrue(lm().getDialog().isShowing());
        type(lm().primaryView, "bob01", "secret2");
        click("登录");
        assertTrue(result("login onSuccess").contains("username=bob01"));
        // Both the failed and the successful attempt reached the server, hence two login requests
        // for bob01.
        assertEquals(2, server.requests("oauth2/login").stream().filter(r -> r.get("user").equals("bob01")).count());
        // a form login is kept in the current slot alone, and the bind check still asks for its name
        assertEquals("bob01", store().getAccount(AccountStore.CURRENT_KEY).username);
        assertNull(store().getAccount(AccountStore.LAST_KEY));
        // The bind check is polled rather than read at once, since it may be sent after the login
        // result is reported.
        waitFor("bind check", () -> "bob01".equals(last("oauth2/is_bind").get("user_name")));
    }

    @Test
    public void nextLoginIsAutomaticWithTheStoredAutoStr() throws Exception {
        registerAndLogin("carol01", "secret3");
        String autoStr = store().getAccount(AccountStore.LAST_KEY).autoStr;
        // Sleeping 1600 ms outlasts the 1500 ms throttle; without it the second login press would
        // be dropped.
        Thread.sleep(1600);
        // press rather than openPages: with an account in LAST_KEY no pages open and the SDK logs
        // in by itself, as the null dialog below confirms.
        press("login");
        // Two successes: the login that followed the registration and this automatic one.
        waitFor("second login", () -> count("login onSuccess") == 2);
        assertTrue(ShadowToast.showedToast("carol01，正在登录"));
        assertEquals(autoStr, last("service/user/auto_login").get("autoStr"));
        assertNull(lm().getDialog());
    }

    @Test
    public void savedAccountsCanBePickedAndRemoved() throws Exception {
        registerAndLogin("dave01", "secret4");
        // switchUser opens the pages in register mode here, so erin01 is registered as a second
        // saved account beside dave01.
        openPages("switchUser");
        type(lm().primaryView, "erin01", "secret4");
        lm().primaryView.agreement.setChecked(true);
        click("注册");
        result("switchUser onSuccess");
        Thread.sleep(1600);
        openPages("switchUser");
        click("已有账号，登录");
        // ▼ lists the saved accounts in the mask layout; the × clicked next removes erin01 from
        // both the store and the list while dave01 stays.
        click("▼");
        assertNotNull(find(lm().getMaskLayout(), "dave01"));
        click("×");
        assertNull(AccountStore.findAccount(store().load(), "erin01"));
        assertNull(find(lm().getMaskLayout(), "erin01"));
        // Read before the pick so the auto_login request can be compared with dave01's stored
        // autoStr.
        String autoStr = AccountStore.findAccount(store().load(), "dave01").autoStr;
        click("dave01");
        // Picking a saved account puts the primary view in account mode, where the login button
        // logs in by autoStr rather than by password.
        assertEquals(LoginView.ACCOUNT_MODE, lm().primaryView.getMode());
        click("登录");
        // The count reaches two because erin01's registration already reported one switchUser
        // success.
        waitFor("switch", () -> count("switchUser onSuccess") == 2);
        assertEquals(autoStr, last("service/user/auto_login").get("autoStr"));
        assertTrue(activity.results.get(activity.results.size() - 1).contains("username=dave01"));
    }

    @Test
    public void phoneRegistrationLogsIn() throws Exception {
        // The phone number doubles as the new account's username, as the result check further down
        // shows.
        String phone = "13800000005";
        openPages("login");
        click("已有账号，登录");
        click("手机注册");
        PhoneView phonePage = (PhoneView) lm().loginView;
        phonePage.phoneInput.editText.setText(phone);
        phonePage.agreement.setChecked(true);
        click("获取验证码");
        // The page turns into an SmsView asynchronously, so it is polled; the code request carries
        // action reg.
        waitFor("code page", () -> lm().loginView instanceof SmsView);
        assertEquals("reg", last("oauth2/phone_code").get("action"));
        SmsView codePage = (SmsView) lm().loginView;
        codePage.codeInput.editText.setText(server.smsCode(phone));
        codePage.passwordInput.editText.setText("secret5");
        click("注册");
        assertTrue(result("login onSuccess").contains("username=" + phone));
        assertEquals(phone, last("oauth2/phone_reg").get("phone"));
    }

    @Test
    public void forgottenPasswordIsResetByCode() throws Exception {
        String phone = "13800000006";
        server.addAccount("frank01", "oldpass1");
        openPages("login");
        click("已有账号，登录");
        click("忘记密码");
        RecoverPasswordDialog recover = (RecoverPasswordDialog) lm().loginView;
        click("网页找回");
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith(SdkConstants.passwordResetUrl + "?client_id=" + ExampleActivity.CLIENT_ID + "&did="));
        recover.phoneInput.editText.setText(phone);
        recover.userNameInput.editText.setText("frank01");
        click("获取验证码");
        waitFor("reset page", () -> lm().loginView instanceof ResetPasswordDialog);
        ResetPasswordDialog reset = (ResetPasswordDialog) lm().loginView;
        // Counted before resending so the resend can be shown to add exactly one phone_code
        // request.
        int codes = server.requests("oauth2/phone_code").size();
        click("重新获取");
        // The resend is asynchronous; the test waits until codeInput reports the SMS type before
        // counting again.
        waitFor("new code", () -> reset.codeInput.getType() == DialogType.SMS);
        assertEquals(codes + 1, server.requests("oauth2/phone_code").size());
        assertEquals("recover", last("oauth2/phone_code").get("action"));
        reset.codeInput.editText.setText(server.smsCode(phone));
        reset.passwordInput.editText.setText("newpass1");
        click("确定");
        toast("密码重置成功");
        // A successful reset returns to the same primary view in login mode, where the new
        // password then works.
        assertSame(lm().primaryView, lm().loginView);
        assertEquals(LoginView.LOGIN_MODE, lm().primaryView.getMode());
        type(lm().primaryView, "frank01", "newpass1");
        click("登录");
        assertTrue(result("login onSuccess").contains("username=frank01"));
    }

    @Test
    public void agreementGoesBackAndServiceOpensWithTheAccount() throws Exception {
        registerAndLogin("gina01", "secret7");
        Account gina = lm().currentAccount;
        openPages("switchUser");
        click("《用户协议守则》");
        assertNotSame(lm().primaryView, lm().loginView);
        // The agreement page's first child holds, at index 1, a WebView loading the server's
        // home/agreement page; the register button inside that page is hidden.
        ViewGroup form = (ViewGroup) ((ViewGroup) lm().loginView.getView()).getChildAt(0);
        assertEquals(server.baseUrl() + "home/agreement", shadowOf((WebView) form.getChildAt(1)).getLastLoadedUrl());
        assertEquals(View.GONE, find(form, "注册").getVisibility());
        click("同意");
        assertSame(lm().primaryView, lm().loginView);
        click("已有账号，登录");
        click("客服");
        // The kefu URL appends client_id, the storage's device id as did, the current account's
        // suid and user_name, in that order.
        assertEquals(SdkConstants.kefuUrl + "?client_id=" + ExampleActivity.CLIENT_ID + "&did=" + lm().accountStorage.deviceId + "&suid=" + gina.suid
                + "&user_name=gina01", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backTwiceCancelsTheLogin() throws Exception {
        openPages("login");
        // a second login while the pages show builds them anew; the old dialog's dismissal keeps off
        Thread.sleep(1600);
        openPages("login");
        // Runs the main-looper tasks queued by the rebuild before the current dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = lm().getDialog();
        dialog.onBackPressed();
        // The first back press leaves the dialog showing; only the second reports onCancel and
        // dismisses it.
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertEquals("login onCancel", result("login onCancel"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void switchUserShowsThePagesAndIsReportedAsLogin() throws Exception {
        registerAndLogin("hank01", "secret8");
        server.addAccount("hank02", "secret8");
        // Counted to show that a form login through switchUser sends no auto_login request.
        int autoLogins = server.requests("service/user/auto_login").size();
        openPages("switchUser");
        click("已有账号，登录");
        type(lm().primaryView, "hank02", "secret8");
        click("登录");
        assertTrue(result("switchUser onSuccess").contains("username=hank02"));
        assertEquals(autoLogins, server.requests("service/user/auto_login").size());
        assertEquals("hank02", reported("userName"));
    }

    @Test
    public void logoutClearsTheSlotsAndTheNextLoginShowsThePages() throws Exception {
        registerAndLogin("ivan01", "secret9");
        press("logout");
        // Logout succeeds with a null bundle and empties both account slots.
        assertEquals("logout onSuccess null", result("logout"));
        assertNull(store().getAccount(AccountStore.CURRENT_KEY));
        assertNull(store().getAccount(AccountStore.LAST_KEY));
        int autoLogins = server.requests("service/user/auto_login").size();
        Thread.sleep(1600);
        openPages("login");
        // With both slots empty the next login opens the pages instead of sending an auto_login
        // request.
        assertEquals(autoLogins, server.requests("service/user/auto_login").size());
    }

    @Test
    public void unboundAccountBindsItsPhoneThenVerifiesItsName() throws Exception {
        String phone = "13800000011";
        // The server's game-verify flag is on only while jack01 registers and logs in.
        server.setGameVerify(true);
        registerAndLogin("jack01", "secret10");
        server.setGameVerify(false);
        // The bind dialog is a separate BaseDialog outside the mask layout, so its controls are
        // reached through its decor view by hint or text.
        waitFor("bind dialog", () -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        View bind = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("jack01", last("oauth2/is_bind").get("user_name"));
        byHint(bind, "请输入手机号").setText(phone);
        find(bind, "获取验证码").performClick();
        waitFor("code", () -> server.smsCode(phone) != null);
        byHint(bind, "请输入验证码").setText(server.smsCode(phone));
        find(bind, "绑定").performClick();
        // After binding, the latest dialog becomes the real-name form, recognised by its 实名认证
        // text.
        waitFor("real-name form", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "实名认证") != null);
        assertEquals("jack01", last("oauth2/bind_phone").get("user_name"));
        assertTrue(ShadowToast.showedToast("绑定成功"));
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        byHint(form, "请输入真实姓名").setText("张三");
        byHint(form, "请输入身份证号").setText("110101199001011234");
        find(form, "提交").performClick();
        toast("实名认证成功");
        Map<String, String> verify = last("oauth2/userverify");
        assertEquals("jack01", verify.get("user_name"));
        assertEquals("110101199001011234", verify.get("id_card"));
    }
}

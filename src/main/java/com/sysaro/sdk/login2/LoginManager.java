/*
 * Drives the login screen around each request. It shows the logging-in tip or a loading tip and
 * sends the auto-login request. On the response it either stores the account and notifies
 * listeners, or shows an error toast and returns to the pages. Nearly all views, dialogs, the
 * account store and the listeners live in the singleton com.sysaro.sdk.login.LoginManager, which
 * this class reads and writes directly. The callbacks skip their automatic-login handling while
 * loggingIn is set. The static context must be set with setContext before any of this runs.
 */
package com.sysaro.sdk.login2;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.AccountStore;
import com.sysaro.sdk.login.dialog.LoginTipDialog;
import com.sysaro.sdk.report.LifecycleReporter;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.ui.ViewUtils;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.DebugUtils;
import com.sysaro.sdk.utils.HttpSender;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton driving the login flow. loggingIn is volatile so its writes are visible to callbacks
 * on any thread. lockUi sets it and showLoggingIn clears it.
 */
public class LoginManager {
    private static LoginManager instance = null;
    /**
     * Holds the game_is_verify string from the last successful login response; starts as "false".
     */
    public static String gameVerify = "false";
    static Context context = null;
    public volatile boolean loggingIn = false;

    private LoginManager() {
    }

    /**
     * Copies nine string fields of the account into a Bundle under fixed keys, with null fields
     * stored as null. The same Bundle goes to switchListener and cancelListener.
     */
    public static Bundle toBundle(Account account) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", account.accessToken);
        bundle.putString("expires_in", account.expiresIn);
        bundle.putString("suid", account.suid);
        bundle.putString("username", account.username);
        bundle.putString("timestamp", account.timestamp);
        bundle.putString("signStr", account.signStr);
        bundle.putString("targetServerId", account.targetServerId);
        bundle.putString("comeFrom", account.comeFrom);
        bundle.putString("verifyToken", account.verifyToken);
        return bundle;
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context c) {
        context = c;
    }

    /**
     * Automatic logins show the user name in the tip; manual logins show a loading tip. loginUrl
     * is used only for the callback's logging, while HttpSender is given the path.
     */
    public void login(final Account loginInfo, final boolean autoLogin) {
        if (autoLogin) {
            hideBackground();
            showLoggingIn(loginInfo.username);
        } else {
            LoadingTip.getInstance().show("登录中...");
        }
        String loginUrl = SdkConstants.apiBaseUrl + SdkConstants.autoLoginPath;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("autoStr", loginInfo.autoStr);
        params.addQueryStringParameter("returnType", "1");
        new HttpSender().send(context, SdkConstants.autoLoginPath, HttpRequest.HttpMethod.GET, params, new LoginCallback(this, autoLogin, loginInfo, loginUrl));
    }

    /**
     * Automatic logins get lockUi, which sets loggingIn and closes the tip; manual ones hide the
     * loading panel. A popup still showing is cancelled and dismissed before a new LoginDialog
     * replaces it. Here url is the callback's request info.
     */
    protected void showRetryLogin(final Account loginInfo, final boolean autoLogin, int seconds, String url) {
        if (autoLogin) {
            lockUi();
            lockUi();
        } else {
            hideLoadingUi();
        }
        if (com.sysaro.sdk.login.LoginManager.getInstance().popupWindow != null && com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.isShowing()) {
            com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.cancel();
            com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.dismiss();
            com.sysaro.sdk.login.LoginManager.getInstance().popupWindow = null;
        }
        com.sysaro.sdk.login.LoginManager.getInstance().popupWindow = new LoginDialog(this, context, seconds, url, loginInfo, autoLogin);
        com.sysaro.sdk.login.LoginManager.getInstance().popupWindow.show();
    }

    /**
     * An empty or whitespace message becomes a default network text, and the toast always shows.
     * saveLogin acts only while the network is up: the account is saved again and, if the primary
     * view exists, its password is cleared, the view hidden, and the password field refocused 360
     * ms later.
     */
    protected void finishLoginWithError(Account loginInfo, boolean autoLogin, boolean saveLogin, String errorMsg) {
        if (errorMsg == null || errorMsg.trim().length() <= 0) {
            errorMsg = "登录取消！您的网络不给力哦，请重新打开网络或更换其他网络试试！";
        }
        boolean isNetworkAvailable = AppUtils.isNetworkAvailable(context);
        if (isNetworkAvailable && saveLogin) {
            saveLoginInfo(loginInfo);
        }
        ToastUtils.show(context, errorMsg, Toast.LENGTH_LONG);
        if (autoLogin) {
            LoginController.getInstance().showPages();
        }
        if (isNetworkAvailable && saveLogin && com.sysaro.sdk.login.LoginManager.getInstance().primaryView != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().primaryView.passwordInput.editText.setText("");
            com.sysaro.sdk.login.LoginManager.getInstance().primaryView.userInput.editText.clearFocus();
            com.sysaro.sdk.login.LoginManager.getInstance().primaryView.hide();
            com.sysaro.sdk.login.LoginManager.getInstance().primaryView.passwordInput.editText.postDelayed(new DelayFocusThread(this), 360L);
        }
    }

    /**
     * Clears loggingIn at the start of each automatic attempt, so the callbacks' guards let its
     * response through.
     */
    protected void showLoggingIn(String userName) {
        showLoginDialog(userName);
        ViewUtils.dismissLoading(context);
        this.loggingIn = false;
    }

    /**
     * Returns false only when the data yields no Account, after an error toast. Both a cancelled
     * login and a stored one return true, so callers skip their own error path. afterType 2 keeps
     * the account under CURRENT_KEY and clears LAST_KEY, and any other value does the reverse.
     * afterType 6 also drops pageView and bindView, and 4 or 6 reach switchListener.
     */
    public boolean handleLoginResponse(int afterType, JSONObject data, boolean saved) {
        Logger.logInfo("do login", false);
        if (com.sysaro.sdk.login.LoginManager.getInstance().cancelled) {
            Logger.logInfo("do login has cancel", true);
        } else {
            Account loginInfo = Account.fromJson(data);
            if (loginInfo == null) {
                ToastUtils.showError(context, "登录失败，请重新登录！");
                return false;
            }
            com.sysaro.sdk.login.LoginManager.getInstance().closeDialog();
            com.sysaro.sdk.login.LoginManager.getInstance().pending = false;
            if (afterType == 2) {
                com.sysaro.sdk.login.LoginManager.getInstance().accountStore.putAccount(null, AccountStore.LAST_KEY);
                com.sysaro.sdk.login.LoginManager.getInstance().accountStore.putAccount(loginInfo, AccountStore.CURRENT_KEY);
            } else {
                com.sysaro.sdk.login.LoginManager.getInstance().accountStore.putAccount(null, AccountStore.CURRENT_KEY);
                com.sysaro.sdk.login.LoginManager.getInstance().accountStore.putAccount(loginInfo, AccountStore.LAST_KEY);
            }
            com.sysaro.sdk.login.LoginManager.getInstance().accountStore.addAccount(loginInfo);
            if (afterType == 6) {
                com.sysaro.sdk.login.LoginManager.getInstance().pageView = null;
                com.sysaro.sdk.login.LoginManager.getInstance().bindView = null;
            }
            com.sysaro.sdk.login.LoginManager.getInstance().currentAccount = loginInfo;
            com.sysaro.sdk.login.LoginManager.getInstance().saveUserId(context, loginInfo.suid);
            Bundle loginResult = toBundle(loginInfo);
            notifySuccess(afterType, loginResult);
            // The lifecycle report and welcome tip run only when a cancelListener is set.
            if (com.sysaro.sdk.login.LoginManager.getInstance().cancelListener != null) {
                com.sysaro.sdk.login.LoginManager.getInstance().cancelListener.onSuccess(loginResult);
                LifecycleReporter.report(context, 1);
                LoadingTip.getInstance().showWelcome(com.sysaro.sdk.login.LoginManager.getInstance().currentAccount.username);
            }
            try {
                // a missing field throws before game_is_verify is read
                data.getString("bindPhone");
                data.getString("is_verify");
                // If bindPhone or is_verify is missing, gameVerify keeps its earlier value.
                gameVerify = data.getString("game_is_verify");
                data.getString("is_fwd");
                data.getString("is_fwd");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs whether or not the fields above were present.
            DebugUtils.dispatch(1, 0, 0, data);
        }
        return true;
    }

    protected void hideBackground() {
        // The background is removed only while the top line is still visible.
        if (com.sysaro.sdk.login.LoginManager.getInstance().topLine != null && com.sysaro.sdk.login.LoginManager.getInstance().topLine.getVisibility() != View.GONE) {
            com.sysaro.sdk.login.LoginManager.getInstance().getDialogContent().setBackgroundDrawable(null);
            com.sysaro.sdk.login.LoginManager.getInstance().topLine.setVisibility(View.GONE);
        }
    }

    /**
     * The callbacks call this before reporting an automatic-login result. It closes and forgets
     * the tip, sets loggingIn, and resets phoneView and the mask layout when they exist.
     */
    public void lockUi() {
        dismissDialog();
        this.loggingIn = true;
        if (com.sysaro.sdk.login.LoginManager.getInstance().phoneView != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().phoneView.reset();
        }
        if (com.sysaro.sdk.login.LoginManager.getInstance().getMaskLayout() != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().getMaskLayout().removeAllViews();
        }
    }

    /**
     * setVisibility(8) is View.GONE. Both views are skipped when absent.
     */
    protected void hideLoadingUi() {
        if (com.sysaro.sdk.login.LoginManager.getInstance().getPanelLayout() != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().getPanelLayout().setVisibility(8);
        }
        if (com.sysaro.sdk.login.LoginManager.getInstance().serviceView != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().serviceView.reset();
        }
    }

    /**
     * Does nothing without an account or a store. If the account's suid matches the LAST_KEY
     * account's suid ignoring case, LAST_KEY is cleared first; for example, saving "AB12" while
     * LAST_KEY holds "ab12" clears it.
     */
    private void saveLoginInfo(Account loginInfo) {
        if (loginInfo == null) {
            return;
        }
        if (com.sysaro.sdk.login.LoginManager.getInstance().accountStore != null) {
            Account lastAccount = com.sysaro.sdk.login.LoginManager.getInstance().accountStore.getAccount(AccountStore.LAST_KEY);
            if (lastAccount != null && loginInfo.suid != null && loginInfo.suid.equalsIgnoreCase(lastAccount.suid)) {
                com.sysaro.sdk.login.LoginManager.getInstance().accountStore.putAccount(null, AccountStore.LAST_KEY);
            }
            com.sysaro.sdk.login.LoginManager.getInstance().accountStore.saveAccount(loginInfo);
        }
    }

    /**
     * Only afterType 4 and 6 reach switchListener; the callbacks here pass 3.
     */
    private void notifySuccess(int afterType, Bundle loginInfo) {
        if ((afterType == 4 || afterType == 6) && com.sysaro.sdk.login.LoginManager.getInstance().switchListener != null) {
            com.sysaro.sdk.login.LoginManager.getInstance().switchListener.onSuccess(loginInfo);
        }
    }

    /**
     * Case-insensitive: "<HTML><body>" matches through "<html", and a body holding only "</HTML>"
     * matches through "html>". Null or empty counts as no error.
     */
    public static boolean isHtmlError(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String lower = s.toLowerCase();
        if (lower.contains("<html") || lower.contains("html>")) {
            return true;
        }
        return false;
    }

    /**
     * Skipped when debugEnabled. On a phone, "abcdefghijklmn" (14 characters) becomes
     * "abcdefghij...", and the colour spans those 13 characters, ending before "，正在登录". Tablets
     * keep the full name.
     */
    private void showLoginDialog(String userName) {
        if (SdkSettings.debugEnabled) {
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            userName = "请稍候";
        }
        if (!ViewUtils.isTablet() && userName.length() > 10) {
            userName = userName.substring(0, 10) + "...";
        }
        String message = userName + "，正在登录";
        // highlight colour for the user name
        int color = 0xFFFF7800;
        SpannableString spanText = new SpannableString(message);
        // The colour covers only the possibly shortened name, not the suffix.
        spanText.setSpan(new ForegroundColorSpan(color), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Any earlier tip is cancelled first, so tipDialog holds only the new one.
        if (com.sysaro.sdk.login.LoginManager.tipDialog != null) {
            com.sysaro.sdk.login.LoginManager.tipDialog.cancel();
        }
        ViewUtils.dismissLoading(context);
        com.sysaro.sdk.login.LoginManager.tipDialog = new LoginTipDialog(com.sysaro.sdk.login.LoginManager.getInstance().getApplicationContext(), spanText);
        com.sysaro.sdk.login.LoginManager.tipDialog.show();
    }

    /**
     * Sets the field to null even when it already was.
     */
    private void dismissDialog() {
        if (com.sysaro.sdk.login.LoginManager.tipDialog != null) {
            com.sysaro.sdk.login.LoginManager.tipDialog.cancel();
        }
        com.sysaro.sdk.login.LoginManager.tipDialog = null;
    }
}

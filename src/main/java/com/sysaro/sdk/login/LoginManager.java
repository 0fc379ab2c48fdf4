/*
 * Singleton that drives the SDK login dialog. login and switchAccount throttle repeated calls and
 * then ask for the phone permission. The permission callbacks end in beginLogin, which closes any
 * old dialog, clears state, builds a fresh dialog and view tree through initSdk, and then either
 * resumes the last saved account or shows the login pages. The view fields, cancelListener and the
 * cancel flags belong to one dialog: resetState clears them when a login starts, and the dismiss
 * listener clears them too. Logout, account removal and cancelLogin update the stored accounts and
 * the floating service state.
 */
package com.sysaro.sdk.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkListener;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.grant.PermissionManager;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.login.data.AccountStore;
import com.sysaro.sdk.login.data.BaseHttpCallback;
import com.sysaro.sdk.login2.AgreementHelper;
import com.sysaro.sdk.login2.BgpLoginManager;
import com.sysaro.sdk.login2.LoginController;
import com.sysaro.sdk.login.controller.LoginFlagManager;
import com.sysaro.sdk.login.controller.NoticeController;
import com.sysaro.sdk.login2.PasswordRecoveryManager;
import com.sysaro.sdk.login2.PhoneLoginController;
import com.sysaro.sdk.login.controller.ProfileController;
import com.sysaro.sdk.login2.RegisterManager;
import com.sysaro.sdk.login.view.Dimens;
import com.sysaro.sdk.login.view.LoginView;
import com.sysaro.sdk.login.view.Page;
import com.sysaro.sdk.login.view.PhoneView;
import com.sysaro.sdk.login.view.ServiceView;
import com.sysaro.sdk.login.view.SmsView;
import com.sysaro.sdk.login.dialog.LoginTipDialog;
import com.sysaro.sdk.suspendbox.FloatingService;
import com.sysaro.sdk.suspendbox.FloatingUserInfo;
import com.sysaro.sdk.suspendbox.VipManager;
import com.sysaro.sdk.ui.TopLineView;
import com.sysaro.sdk.ui.ViewUtils;
import com.sysaro.sdk.ui.dialog.DialogBuilder;
import com.sysaro.sdk.ui.popup.PopupDialog;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.sdk.utils.UserSpUtils;
import com.sysaro.sdk.utils.webview.WebViewLauncher;
import com.sysaro.xutils.HttpUtils;
import com.sysaro.xutils.http.HttpCache;
import com.sysaro.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class LoginManager {
    private SdkListener listener;
    private long lastLoginTime = 0;
    private long lastSwitchTime = 0;
    private static LoginManager instance;

    private LoginManager() {
    }

    /**
     * Lazily creates the single instance under a class lock; every caller shares its dialog and
     * state fields.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null)
                    instance = new LoginManager();
            }
        }
        return instance;
    }

    /**
     * Shows the login pages when switching accounts, when no account is stored, or when the stored
     * account has an empty autoStr; otherwise it hands that account to the login2 LoginManager for
     * an automatic login.
     */
    private void restoreSession(boolean fromSwitch) {
        Account last = findLastAccount(appContext);
        if (fromSwitch || last == null || TextUtils.isEmpty(last.autoStr)) {
            LoginController.getInstance().showPages();
            return;
        }

        com.sysaro.sdk.login2.LoginManager.getInstance().login(last, true);
    }

    /**
     * Prefers the account under CURRENT_KEY and falls back to LAST_KEY, returning null when
     * neither is stored. It reads the accountStore field, so initSdk must have run first.
     */
    private Account findLastAccount(Context context) {
        Account last = accountStore.getAccount(AccountStore.CURRENT_KEY);
        return last != null ? last : accountStore.getAccount(AccountStore.LAST_KEY);
    }

    /**
     * Set true by BackstageControl after a login succeeds and false by LoginMessageHandler on
     * message 4.
     */
    public static boolean isActive = true;

    /**
     * Built when the singleton is constructed, so it binds to the looper of the thread that first
     * calls getInstance; messages go to LoginMessageHandler.
     */
    public Handler handler = new Handler(new LoginMessageHandler(this));

    /**
     * The storage request and beginLogin follow only once the phone permission is granted; a
     * denial reports the failure to the listener instead.
     */
    private void requestPhonePermission(Activity context, SdkListener listener) {
        new PermissionManager().request(context, new String[]{
                Manifest.permission.READ_PHONE_STATE}, new PhonePermissionCallback(this, context, listener));
    }

    /**
     * Order matters: appContext and ViewUtils must be set before initManagers hands the context
     * out and before createLayouts reads the screen size, and the dialog must exist before
     * setContentView.
     */
    private void initSdk(Context context) {

        appContext = context;
        applicationContext = appContext.getApplicationContext();
        ViewUtils.init(context);
        HttpCache.setDefaultExpiryTime(1L);

        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.GET, false);
        HttpUtils.sHttpCache.setEnabled(HttpRequest.HttpMethod.POST, false);

        UserSpUtils.init(context);
        accountStorage = AccountStorage.getInstance(context);
        accountStore = new AccountStore(context);
        initManagers();
        createDialog(context);
        createLayouts(context);

        dialog.setContentView(rootView);
        // Clicks on the transparent root go to onPanelClick, which hides the keyboard and closes
        // the account dropdown.
        rootView.setOnClickListener(new ContentClickListener(this));
    }

    /**
     * Null means nobody is logged in; isLoggedIn and getCurrentAccount both rely on that.
     */
    public Account currentAccount = null;
    public AccountStore accountStore = null;
    public ArrayList dialogItems = null;
    /**
     * Set to false by login and to true by switchAccount before the permission requests;
     * beginLogin passes it to restoreSession to decide whether to skip the automatic login.
     */
    private boolean switching = false;

    /**
     * resetState nulls cancelListener, so the listener must be stored after the reset or it would
     * be wiped before the dialog is built.
     */
    void beginLogin(Activity context, SdkListener listener) {
        closeDialog();
        resetState();

        cancelListener = listener;
        initSdk(context);
        restoreSession(switching);
    }

    /**
     * Back can cancel the dialog but an outside touch cannot. The dismiss listener runs
     * resetState, so every dismissal drops all view references, unless a newer dialog has
     * replaced this one.
     */
    private void createDialog(Context context) {
        dialog = DialogBuilder.create(context, new DialogTimeoutListener(this));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new LoginDismissListener(this));
        // Window animations are off, so the dialog appears and goes without a transition.
        dialog.getWindow().setWindowAnimations(0);
    }

    /**
     * Builds the tree root, then mFg, then dialogContent holding maskLayout and panelLayout, with
     * serviceView inside panelLayout. panelLayout starts hidden, so isPanelVisible stays false
     * until something shows it.
     */
    private void createLayouts(Context context) {
        rootView = new DialogContentLayout(this, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setLayoutParams(params);

        dialogContent = new FrameLayout(context);
        FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        dialogParams.gravity = Gravity.CENTER;
        // Landscape uses the landscape size as is. Portrait caps the width at the screen width
        // minus 20 dp; e.g. at density 3 a 1080 px wide screen caps it at 1020 px.
        if (ViewUtils.screenWidth > ViewUtils.screenHeight) {
            dialogParams.width = ViewUtils.dp2px(Dimens.landscapeWidth);
            dialogParams.height = ViewUtils.dp2px(Dimens.landscapeHeight);
        } else {
            dialogParams.width = ViewUtils.dp2px(Dimens.portraitWidth);
            dialogParams.height = ViewUtils.dp2px(Dimens.portraitHeight);
            if (dialogParams.width > ViewUtils.screenWidth - ViewUtils.dp2px(20.0F)) {
                dialogParams.width = ViewUtils.screenWidth - ViewUtils.dp2px(20.0F);
            }
        }
        dialogContent.setLayoutParams(dialogParams);

        LoginController.getInstance().showTopLine();

        panelLayout = new FrameLayout(context);
        panelLayout.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        maskLayout = new FrameLayout(context);
        maskLayout.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        dialogContent.addView(maskLayout);
        dialogContent.addView(panelLayout);

        FrameLayout mFg = new FrameLayout(context);
        FrameLayout.LayoutParams mFgLp = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        mFgLp.gravity = Gravity.CENTER;
        // mFg always takes the longer screen side as its width and the shorter as its height, so a
        // 1080 by 1920 portrait screen gives a 1920 by 1080 frame.
        if (ViewUtils.screenWidth > ViewUtils.screenHeight) {
            mFgLp.width = ViewUtils.screenWidth;
            mFgLp.height = ViewUtils.screenHeight;
        } else {
            mFgLp.width = ViewUtils.screenHeight;
            mFgLp.height = ViewUtils.screenWidth;
        }
        mFg.setLayoutParams(mFgLp);
        mFg.addView(dialogContent);

        rootView.addView(mFg);

        // Built with the static appContext, which initSdk has just set to the same context passed
        // in here.
        serviceView = new ServiceView(appContext);

        panelLayout.addView(serviceView.getView());

        maskLayout.removeAllViews();
        panelLayout.setVisibility(View.GONE);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Runs when beginLogin starts and from the dismiss listener. maskLayout is emptied before its
     * reference is dropped; the layout and page fields, cancelListener and dialogItems are nulled,
     * pending, cancelled and the back-press time are reset, and LoginFlagManager is disabled. The
     * dialog field itself is left to closeDialog.
     */
    void resetState() {
        if (maskLayout != null) {
            maskLayout.removeAllViews();
        }

        dialogContent = null;
        rootView = null;
        panelLayout = null;
        maskLayout = null;
        loginView = null;
        primaryView = null;
        secondaryView = null;
        phoneView = null;
        serviceView = null;
        topLine = null;
        cancelListener = null;

        lastBackPressTime = 0;
        dialogItems = null;
        pending = false;
        cancelled = false;
        LoginFlagManager.getInstance().setEnabled(false);
    }

    /**
     * Gives appContext, the Activity from the latest login, to each login singleton; it must run
     * after initSdk has set appContext.
     */
    private void initManagers() {
        AgreementHelper.getInstance().setContext(appContext);
        BgpLoginManager.getInstance().setContext(appContext);
        com.sysaro.sdk.login2.LoginManager.getInstance().setContext(appContext);
        PasswordRecoveryManager.getInstance().setContext(appContext);
        LoginFlagManager.getInstance().setContext(appContext);
        LoginController.getInstance().setContext(appContext);
        PhoneLoginController.getInstance().setContext(appContext);
        ProfileController.getInstance().setContext(appContext);
        NoticeController.getInstance().setContext(appContext);
        RegisterManager.getInstance().setContext(appContext);

    }

    /**
     * False both when the layouts have been dropped by resetState and when the panel is not shown.
     */
    boolean isPanelVisible() {
        return panelLayout != null && panelLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the field's window token, so it has effect only while the field is attached to a
     * window.
     */
    public void hideKeyboard(EditText edt) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    /**
     * A null context is ignored here, and getSavedUserId returns an empty string for it; apply
     * writes the value in the background.
     */
    public void saveUserId(Context context, String uid) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(SdkConstants.uidPrefsFile, Context.MODE_PRIVATE);
        prefs.edit().putString(SdkConstants.uidKey, uid).apply();
    }

    public String getSavedUserId(Context context) {
        if (context == null) return "";
        SharedPreferences prefs = context.getSharedPreferences(SdkConstants.uidPrefsFile, Context.MODE_PRIVATE);
        return prefs.getString(SdkConstants.uidKey, "");
    }

    /**
     * Does nothing unless isLoggedIn holds, so after a cancel or with an invalid account the
     * listener is never called. The stored accounts are touched only when accountStore exists,
     * that is once initSdk has run.
     */
    public void logout(SdkListener listener) {
        if (!isLoggedIn()) {
            return;
        }
        FloatingService.postState(FloatingService.STATE_LOGGED_OUT) ;
        VipManager.setVipIconNormal();
        FloatingUserInfo.getInstance().setUserName("- - -");
        if (accountStore != null) {
            accountStore.putAccount(null, AccountStore.CURRENT_KEY);
            accountStore.putAccount(null, AccountStore.LAST_KEY);
            accountStore.markLoggedOut(currentAccount);
        }

        currentAccount = null;
        if (listener != null)
            listener.onSuccess(null);
    }

    /**
     * pending is cleared even when account is null. LAST_KEY is also cleared when it holds the
     * removed account's suid, so restoreSession cannot pick the removed account from there.
     */
    public void removeAccount(LoginView view, Account account) {
        pending = false;
        if (account == null) return;
        accountStore.deleteAccount(account);
        Account last = accountStore.getAccount(AccountStore.LAST_KEY);
        if (last != null)
        {
            // Concatenation turns the suid into text before the case-insensitive comparison with
            // the stored suid.
            String id = account.suid+"";
            if(id.equalsIgnoreCase(last.suid))
                accountStore.putAccount(null, AccountStore.LAST_KEY);
        }

    }

    /**
     * Never returns null: with no current account it returns a fresh empty Account on each call,
     * which is not stored anywhere.
     */
    public Account getCurrentAccount() {
        if (currentAccount == null) {
            return new Account();
        }
        return currentAccount;
    }
    /**
     * Called by closeDialog so the popup and the mask contents go away before the dialog itself.
     */
    private void closeFloatingMenu(){

        if(popupWindow !=null){
            popupWindow.cancel();
            if(popupWindow.isShowing())
                popupWindow.dismiss();
            popupWindow = null;
        }
        if(maskLayout !=null)
            maskLayout.removeAllViews();

    }
    /**
     * Rejects a null Activity and shows a warning toast on demo builds before throttling.
     */
    public void login(Activity context, SdkListener listener) {
        if (context == null) {
            Log.e("sdk", "\u767b\u5f55\u5f02\u5e38: login, context = null!");
            return;
        }
        if (SdkConstants.appName.contains("demo") || SdkConstants.channelName.contains("demo")) {
            Logger.logError("\u8fd9\u662f\u6d4b\u8bd5\u5305\uff0c\u8bf7\u52ff\u5916\u653e", true);
            Toast.makeText(context, "\u8fd9\u662f\u6d4b\u8bd5\u5305\uff0c\u8bf7\u52ff\u5916\u653e", Toast.LENGTH_LONG).show();
        }
        // Only accepted calls update lastLoginTime, so calls at 0 ms and 1200 ms keep only the
        // first, while a third at 1600 ms goes ahead.
        if (System.currentTimeMillis() - lastLoginTime < 1500) {
            Log.i("sdk", "\u8bf7\u4e0d\u8981\u9891\u7e41\u8c03\u7528\u767b\u5f55\u63a5\u53e3");
            return;
        }

        lastLoginTime = System.currentTimeMillis();

        // A missing network only shows a toast; login still goes on to the permission request.
        boolean bHasNet = AppUtils.isNetworkAvailable(context);
        if (!bHasNet) {
            Toast.makeText(context, "\u7f51\u7edc\u65e0\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01", Toast.LENGTH_SHORT).show();
        }

        // The listener also travels through the permission callbacks to beginLogin, where it
        // becomes cancelListener.
        switching = false;
        this.listener = listener;
        requestPhonePermission(context, listener);
    }

    /**
     * Has its own 1500 ms throttle, separate from login's. The floating UI takes the logged-out
     * look before permissions are asked, even if the flow stops there; currentAccount and the
     * stored accounts are left as they are.
     */
    public void switchAccount(Activity context, SdkListener listener) {
        if (context == null) {
            Log.e("sdk", "\u767b\u5f55\u5f02\u5e38: switch, context = null!");
            return;
        }
        if (System.currentTimeMillis() - lastSwitchTime < 1500) {
            Log.i("sdk", "\u8bf7\u4e0d\u8981\u9891\u7e41\u8c03\u7528\u5207\u6362\u5e10\u53f7\u63a5\u53e3");
            return;
        }

        lastSwitchTime = System.currentTimeMillis();

        boolean bHasNet = AppUtils.isNetworkAvailable(context);
        if (!bHasNet) {
            Toast.makeText(context, "\u7f51\u7edc\u65e0\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\uff01", Toast.LENGTH_SHORT).show();
        }

        FloatingService.postState(FloatingService.STATE_LOGGED_OUT) ;
        VipManager.setVipIconNormal();
        FloatingUserInfo.getInstance().setUserName("- - -");

        // true makes restoreSession go straight to the login pages instead of an automatic login.
        switching = true;
        requestPhonePermission(context, listener);
    }

    public SdkListener switchListener = null;

    public void setSwitchListener(SdkListener listener) {
        switchListener = listener;
    }

    /**
     * Package-private so the dismiss listener, the root layout and the timeout listener can read
     * and compare it; null while no login dialog exists.
     */
    Dialog dialog = null;
    private FrameLayout dialogContent = null;
    private ViewGroup rootView = null;
    private FrameLayout panelLayout = null;
    private FrameLayout maskLayout = null;
    public Page loginView = null;
    public LoginView primaryView = null;
    public LoginView secondaryView = null;
    public PhoneView pageView=null;
    /**
     * Static, so it outlives each login dialog; resetState does not clear it, and pauseWindow and
     * resumeWindow hide and show it.
     */
    public static LoginTipDialog tipDialog=null;
    public SmsView bindView = null;
    public ServiceView serviceView = null;
    public PhoneView phoneView = null;
    public static AccountStorage accountStorage;

    public TopLineView topLine = null;
    public PopupDialog popupWindow= null;
    /**
     * Cleared by resetState and by removeAccount.
     */
    public boolean pending = false;

    /**
     * Time of the last confirm callback, read by DialogTimeoutListener; reset to 0 by resetState,
     * so the first call after a reset only records its time.
     */
    long lastBackPressTime = 0;

    /**
     * Only a showing dialog is dismissed, but the reference is always dropped; once a later
     * beginLogin builds a new dialog, the old dialog's dismiss listener no longer matches and
     * skips its reset.
     */
    public void closeDialog() {
        closeFloatingMenu();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    Context applicationContext;
    /**
     * Static so getAppContext and other classes in this package can reach the Activity of the
     * latest login.
     */
    static Context appContext;
    public SdkListener cancelListener = null;

    /**
     * Pending HTTP callbacks are cancelled and cancelled is set first, so isLoggedIn reports false
     * from here until resetState clears the flag.
     */
    public void cancelLogin() {
        BaseHttpCallback.cancelAll();
        cancelled = true;
        com.sysaro.sdk.login2.LoginManager.getInstance().lockUi();
        closeDialog();

        if (cancelListener != null) cancelListener.onCancel();
    }
    public void openCustomerService() {
        String url = SdkConstants.kefuUrl;
        // Picks the separator by whether a query string already exists: /help becomes /help?params
        // and /help?x=1 becomes /help?x=1&params.
        String linker = url.indexOf("?") < 0 ? "?" : "&";
        url += linker;
        url += AccountStorage.getInstance(appContext).buildQueryParams();
        FileLogger.log("\u5ba2\u670d\u5730\u5740\uff1a" + url);
        WebViewLauncher.open(appContext, url);
    }

    public boolean cancelled = false;

    /**
     * Needs a non-null valid account and no cancel since the last reset.
     */
    public boolean isLoggedIn() {
        return !cancelled && currentAccount != null && currentAccount.isValid();
    }

    /**
     * loginView is typed as Page; the keyboard is hidden and the dropdown closed only when it is a
     * LoginView.
     */
    public void onPanelClick() {
        if (loginView == null) return;
        if (loginView instanceof LoginView) {
            hideKeyboard(((LoginView) loginView).userInput.editText);
            ((LoginView) loginView).closeDropdown();
        }
    }

    /**
     * volatile so a pause or resume set on one thread is seen by reads on others.
     */
    public volatile boolean visible = true;

    @SuppressWarnings("all")
    public void pauseWindow() {
        visible = false;
        hideTipDialog();
    }

    @SuppressWarnings("all")
    public void resumeWindow() {
        visible = true;
        showTipDialog();
    }

    /**
     * Re-shows the tip only when it exists, has not finished, and the login2 manager is not in the
     * middle of a login.
     */
    private void showTipDialog() {
        if (tipDialog != null && !tipDialog.isFinished() && !com.sysaro.sdk.login2.LoginManager.getInstance().loggingIn) {
            tipDialog.show();
            return;
        }
    }

    /**
     * Hides an unfinished tip while the window is paused; resumeWindow can then show it again.
     */
    private void hideTipDialog() {
        if (tipDialog != null && !tipDialog.isFinished()) {
            tipDialog.dismissTip();
            return;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * These getters return null after resetState has run.
     */
    public FrameLayout getDialogContent() {
        return dialogContent;
    }

    public FrameLayout getPanelLayout() {
        return panelLayout;
    }

    public FrameLayout getMaskLayout() {
        return maskLayout;
    }
}

/*
 * Acts as the single entry point the game calls. A lazily created singleton holds the current
 * Activity and InitInfo, and each public method logs a debug line and hands the work to a manager
 * for login, payment, updates, the floating box or reporting. log passes the InitInfo stored by
 * init to VipManager, so role events sent before init pass null. login and switchUser wrap the
 * caller's listener so that a success also reports a login event. The lifecycle methods forward
 * the host Activity's callbacks to reporting, the login window, permissions, payment and the
 * floating box.
 */
package com.sysaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.dialog.ExitDialogHelper;
import com.sysaro.sdk.grant.PermissionManager;
import com.sysaro.sdk.login.LoginManager;
import com.sysaro.sdk.pay.PayManager;
import com.sysaro.sdk.report.ActionReporter;
import com.sysaro.sdk.report.LifecycleReporter;
import com.sysaro.sdk.report.ReportManager;
import com.sysaro.sdk.suspendbox.BoxManager;
import com.sysaro.sdk.suspendbox.floatWindowListener;
import com.sysaro.sdk.suspendbox.VipManager;
import com.sysaro.sdk.update.UpdateManager;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.FileLogger;
import com.sysaro.sdk.utils.webview.WebViewLauncher;

/** Primary entry point for the integrator-facing SDK. */
public class XSDK {
    /**
     * The opening of the app was initialized
     */
    public static final int OPEN_APP = 1;
    /**
     * Open user login page
     */
    public static final int OPEN_LOGIN = 2;
    /**
     * Select the server field
     */
    public static final int SELECT_SERVER = 3;
    /**
     * Create Role Fields
     */
    public static final int CREATE_ROLE = 4;
    /**
     * Elevation field
     */
    public static final int LEVEL_UP = 5;
    /**
     * Selection role field
     */
    public static final int SELECT_ROLE = 6;

    public static final String LOG_KEY_SERVERID = "serverId";
    public static final String LOG_KEY_SERVERNAME = "serverName";
    public static final String LOG_KEY_LEVEL = "level";
    public static final String LOG_KEY_ROLEID = "roleId";
    public static final String LOG_KEY_ROLENAME = "roleName";

    public static final int UPDATE_NET_ERROR = -1;

    public static final int UPDATE_CHECK_VERSION_FAILURE = -2;

    public static final int UPDATE_NO_NEW_VERSION = -3;

    public static boolean isLoginLog = true;

    /**
     * Created on the first getInstance call.
     */
    private static XSDK instance;

    private InitInfo initInfo;
    /**
     * These flags are only stored here and returned by the getters. Temporary login starts hidden
     * and quick register starts shown.
     */
    private boolean showTempLogin = false;
    private boolean showQuickRegister = true;

    public static final String VERSION = "1.0.8";
    /**
     * Set only by init, login and switchUser, so getActivity returns the most recent of these and
     * null before any of them runs.
     */
    private Activity activity;

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static XSDK getInstance() {
        if (instance == null) {
            synchronized (XSDK.class) {
                if (instance == null) {
                    instance = new XSDK();
                }
            }
        }

        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean getIsShowTempLogin() {
        return showTempLogin;
    }

    public boolean getIsShowQuickRegister() {
        return showQuickRegister;
    }

    public String getSdkVersion() {
        return VERSION;
    }

    public void setIsShowTempLogin(boolean showTempLogin) {
        this.showTempLogin = showTempLogin;
    }

    public void setIsShowQuickRegister(boolean showQuickRegister) {
        this.showQuickRegister = showQuickRegister;
    }


    /**
     * Initialize
     *
     */
    public void init(Activity context, InitInfo info, SdkListener listener) {
        // Assigned first because the saveChannel and getAppName calls below read this field.
        this.activity = context;
        this.initInfo = info;
        Log.d("fty_edlog", "execute init");
        SdkSettings.clientId = info.clientId;
        SdkSettings.clientKey = info.clientKey;
        // ChannelPrefs drops empty or "null" channels and keeps the first stored id, so calling
        // init again with a new channel updates only the raw value.
        ChannelPrefs.saveChannel(activity, info.channel);
        SdkConstants.appName = AppUtils.getAppName(activity.getApplication());
        // Unlike saveChannel, this accepts a null channel and turns it into the text "null".
        SdkConstants.channelName = String.valueOf(info.channel);
        // The credentials are copied both into SdkSettings and into the AccountStorage instance.
        AccountStorage.getInstance(activity).clientId = info.clientId;
        AccountStorage.getInstance(activity).clientKey = info.clientKey;
        // OPEN_APP (1) matches neither role type and no event branch in log, so it only reaches
        // ActionReporter.
        getInstance().log(context, XSDK.OPEN_APP, null);
        if (listener != null) {
            // Success is delivered with a null bundle, so init listeners must not read from it.
            listener.onSuccess(null);
        }
        //初始化上报管理
        ReportManager.init();
        ReportManager.reportEvent("activation", null);
    }

    /**
     * Login
     *
     * @param listener
     */
    public void login(Activity activity, SdkListener listener) {
        this.activity = activity;
        Log.d("fty_edlog", "execute login");
        XSDK.getInstance().log(activity, XSDK.OPEN_LOGIN, null);
        // OPEN_LOGIN (2) goes only to ActionReporter, the same as in switchUser.
        LoginManager.getInstance().login(activity, new LoginListener(this, listener));
    }

    /**
     * Switch accounts
     *
     * @param listener
     */
    public void switchUser(Activity activity, SdkListener listener) {
        this.activity = activity;
        Log.d("fty_edlog", "execute switch user");
        XSDK.getInstance().log(activity, XSDK.OPEN_LOGIN, null);
        LoginManager.getInstance().switchAccount(activity, new SwitchUserListener(this, listener));
    }

    /**
     * Payment
     *
     * @param productInfo
     * @param listener
     */
    public void pay(Activity context, ProductInfo productInfo, SdkListener listener) {
        Log.d("fty_edlog", "execute pay");
        // The caller's listener is passed unwrapped, so no purchase event is reported from here.
        PayManager.pay(context, productInfo, listener);
    }

    /**
     * Reports a game event of the given type.
     *
     * @param context
     */
    public void log(Activity context, int logType, Bundle logInfo) {
        Log.d("fty_edlog", "logType=" + logType);


        // Dispatch by type: CREATE_ROLE (4) sets up VIP, goes to ActionReporter and reports
        // "setrole". SELECT_ROLE (6) sets up VIP and reports "enterServer" but skips
        // ActionReporter. LEVEL_UP (5) goes to ActionReporter and reports "upgrade". Every other
        // value, including OPEN_APP, OPEN_LOGIN and SELECT_SERVER, goes only to ActionReporter.
        if (logType == SELECT_ROLE || logType == CREATE_ROLE) {
            VipManager.initVip(initInfo,logInfo);
        }
        if (logType != SELECT_ROLE) {
            ActionReporter.report(context, logType, logInfo);
        }
        //上报
        if (logType == CREATE_ROLE) {
            ReportManager.reportEvent("setrole", logInfo);
        }else if (logType == SELECT_ROLE) {
            ReportManager.reportEvent("enterServer", logInfo);
        }else if (logType == LEVEL_UP) {
            ReportManager.reportEvent("upgrade", logInfo);
        }
    }

    /**
     * Exit
     *
     * @param context
     */
    public void showExitDialog(Activity context, SdkListener listener) {
        Log.d("fty_edlog", "execute show exit dialog");
        ExitDialogHelper.show(context, listener);

    }

    /**
     * Registration notification
     *
     * @param listener
     */
    public void setRegisterListener(SdkListener listener) {
        Log.d("fty_edlog", "execute set register listener");
        // The listener is handed to LoginManager.setSwitchListener unwrapped, so no login event is
        // added for it.
        LoginManager.getInstance().setSwitchListener(listener);
    }

    /**
     * Releases SDK resources.
     *
     * @param context
     */
    public void release(Activity context) {
        Log.d("fty_edlog", "execute release");
        // Any exception is caught and printed, so release never throws. If exit() throws,
        // lifecycle code 4 is not reported.
        try {
            BoxManager.getInstance().exit();
            // Lifecycle codes in use here: 2 from onResume, 3 from onStop, 4 from release.
            LifecycleReporter.report(context, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * destroy
     *
     * @param context
     */
    public void onDestroy(Activity context) {
        Log.d("fty_edlog", "execute onDestroy");
        // Does the same work as release.
        release(context);
    }

    /**
     * logout
     *
     * @param context
     */
    public void logout(Activity context, SdkListener listener) {
        Log.d("fty_edlog", "execute logout");
        LoginManager.getInstance().logout(listener);
    }

    /**
     * Forwards activity results.
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        Log.d("fty_edlog", "onActivityResult");
        // Only the request code, result code and intent reach PayManager; the activity argument is
        // not forwarded.
        PayManager.handleActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Activity context, Configuration newConfig) {
        Log.d("fty_edlog", "execute onConfigurationChanged");
        BoxManager.getInstance().onConfigurationChanged();
    }

    /**
     * pause
     *
     * @param context
     */
    public void onPause(Activity context) {
        // Only logs; onStart does the same.
        Log.d("fty_edlog", "execute onPause");
    }

    /**
     * Restart
     *
     * @param context
     */
    public void onRestart(Activity context) {
        Log.d("fty_edlog", "execute onRestart");
        BoxManager.getInstance().onRestart();
    }

    /**
     * Resume
     *
     * @param context
     */
    public void onResume(Activity context) {
        Log.d("fty_edlog", "execute onResume");
        // Reports code 2 first, then resumes the login window, checks permissions and resumes
        // payment.
        LifecycleReporter.report(context, 2);

        LoginManager.getInstance().resumeWindow();
        PermissionManager.checkPermissions();
        PayManager.resume();
    }

    /**
     * onStart
     *
     * @param context
     */
    public void onStart(Activity context) {
        Log.d("fty_edlog", "execute onStart");
    }

    /**
     * Stop
     *
     * @param context
     */
    public void onStop(Activity context) {
        Log.d("fty_edlog", "execute onStop");
        LifecycleReporter.report(context, 3);

        // Pauses the login window before stopping the floating box.
        LoginManager.getInstance().pauseWindow();
        BoxManager.getInstance().onStop();
    }

    /**
     * Shows the floating window.
     *
     * @param context
     */
    public void floatWindow(Activity context, floatWindowListener listener) {
        Log.d("fty_edlog", "execute float window");
        // The box is initialised with this activity every time, before it is shown.
        BoxManager.getInstance().init(context);
        BoxManager.getInstance().showBox(listener);
    }

    /**
     * Check for updates
     *
     * @param context
     */
    public void checkUpdate(Activity context, SdkListener listener) {
        Log.d("fty_edlog", "execute check update");
        UpdateManager.getInstance().checkUpdate(context, listener);
    }

    /**
     * Opens the customer service page.
     *
     * @param context
     */
    public void showWebKefu(Context context) {
        Log.d("fty_edlog", "execute show web kefu");
        String url = SdkConstants.kefuUrl;
        // Picks the query separator. The default kefuUrl has no "?", so "?" is appended; a URL
        // that already has a query gets "&" instead.
        if (url.indexOf("?") < 0) {
            url += "?";
        } else {
            url += "&";
        }
        url += AccountStorage.getInstance(context).buildQueryParams();

        // The full URL, including the account query parameters, is written to the file log.
        FileLogger.log("客服地址：" + url);

        WebViewLauncher.open(context, url);
    }

}

/*
 * Builds and posts statistics reports for game events. init must run first: it caches the common
 * fields that appendCommonParams adds to every post. reportEvent picks a URL and the event's own
 * parameters, appends the common fields, a timestamp and a sign, and posts through HttpClient.
 * Account and role values are static and carry over between calls: login or register sets suid and
 * userName, setrole or enterServer sets the role and server, and later events send the latest
 * values. Activation is sent only while the stored flag is "0", and ActivationCallback retries it.
 */
package com.sysaro.sdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.AppUtils;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.SpUtils;
import com.sysaro.sdk.utils.CarrierUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportManager {

    //等级
    private static String grade = "";

    //激活重试次数
    static int activationRetries = 5;
    //激活重试间隔时间  单位：毫秒ms
    static int retryDelayMs = 1000 * 6;

    //注册角色登陆key
    private static String suidKey = "suid";
    /**
     * Keys read from the caller's Bundle. The suid and user_name keys are also used as posted
     * parameter names, while the role and server values are posted as role_id, role_name,
     * game_server_id and game_server_name.
     */
    private static String userNameKey = "user_name";
    private static String serverIdKey = "serverId";
    private static String serverNameKey = "serverName";
    private static String roleIdKey = "roleId";
    private static String roleNameKey = "roleName";
    private static String levelKey = "level";


    //通用参数
    private static String clientId = "";
    /**
     * Read from manifest metadata by init. It stays 0 until then, and it is also 0 when the
     * metadata key is absent.
     */
    private static int channelId = 0;
    private static String appVersion = "";
    private static String sdkVersion = "";
    private static String platform = "3";
    private static String deviceId = "";
    private static String osVersion = "";
    private static String appName = "";
    private static String networkOperator = "";
    private static String reserved = "";
    private static String screenSize = "";
    private static String osName = "";
    private static String deviceModel = "";

    //角色各种id名称
    private static String suid = "";
    /**
     * These account and role values persist between reportEvent calls and start as empty strings.
     * Bundle.getString gives null for a missing key, and that null replaces the stored value.
     */
    private static String userName = "";
    private static String gameServerId = "";
    private static String gameServerName = "";
    private static String roleId = "";
    private static String roleName = "";

    /**
     * Every helper reaches the app through XSDK.getInstance().getActivity(), so this needs an
     * activity to exist. reportEvent never calls it, so reports sent before it runs carry empty
     * strings and 0. clientId is copied here, so a later change to SdkSettings.clientId is sent
     * only after init runs again.
     */
    public static void init() {
        clientId = SdkSettings.clientId;
        channelId = getChannelId();
        sdkVersion = XSDK.VERSION;
        appVersion = getAppVersion();
        deviceId = getDeviceId();
        osVersion = getOsVersion();
        appName = AppUtils.getAppName(XSDK.getInstance().getActivity().getApplication());
        networkOperator = CarrierUtils.getNetworkOperator(XSDK.getInstance().getActivity().getApplication());
        screenSize = getScreenSize();
        osName = "android";
        deviceModel = getDeviceModel();

    }

    /**
     * Every event except "activation" reads the bundle, so those events need a non-null one. An
     * unknown event name is logged and nothing is sent.
     */
    public static void reportEvent(String event, Bundle bundle) {
        List params = new ArrayList();
        String reportUrl = "";

        switch (event) {
            case "activation":   //激活
                // The default "0" means activation has not yet succeeded.
                String activationStr = SpUtils.getString("log", "activation", "0");
                if (activationStr.equals("0")) {
                    // params is still empty here, so activation carries only the common fields and
                    // the sign.
                    sendActivation(params);
                }
                return;
            case "register": //注册
                reportUrl = SdkConstants.registerStatUrl;
                suid = bundle.getString(suidKey);
                userName = bundle.getString(userNameKey);
                params.add(new BasicNameValuePair(suidKey, suid));
                params.add(new BasicNameValuePair(userNameKey, userName));
                break;
            // Returns before the post, so reportUrl goes unused. The stored suid and userName are
            // sent with later setrole, enterServer and upgrade events.
            case "login":  //登陆：只记录账号信息，不上报
                reportUrl = SdkConstants.loginStatUrl;
                suid = bundle.getString(suidKey);
                userName = bundle.getString(userNameKey);
                return;
            case "setrole": //设置角色
                reportUrl = SdkConstants.setRoleStatUrl;
                roleId = bundle.getString(roleIdKey);
                roleName = bundle.getString(roleNameKey);
                gameServerId = bundle.getString(serverIdKey);
                gameServerName = bundle.getString(serverNameKey);
                // Uses the suid and userName from the last register or login, or empty strings if
                // neither has run.
                params.add(new BasicNameValuePair(suidKey, suid));
                params.add(new BasicNameValuePair(userNameKey, userName));
                params.add(new BasicNameValuePair("role_id", roleId));
                params.add(new BasicNameValuePair("role_name", roleName));
                params.add(new BasicNameValuePair("game_server_id", gameServerId));
                params.add(new BasicNameValuePair("game_server_name", gameServerName));
                break;
            case "enterServer": //进入服务器
                reportUrl = SdkConstants.enterServerStatUrl;
                roleId = bundle.getString(roleIdKey);
                roleName = bundle.getString(roleNameKey);
                gameServerId = bundle.getString(serverIdKey);
                gameServerName = bundle.getString(serverNameKey);
                params.add(new BasicNameValuePair(suidKey, suid));
                params.add(new BasicNameValuePair(userNameKey, userName));
                params.add(new BasicNameValuePair("role_id", roleId));
                params.add(new BasicNameValuePair("role_name", roleName));
                params.add(new BasicNameValuePair("game_server_id", gameServerId));
                params.add(new BasicNameValuePair("game_server_name", gameServerName));
                break;
            case "upgrade":  //等级提升
                reportUrl = SdkConstants.upgradeStatUrl;
                // Only the level comes from this bundle. The role and server values are the ones
                // stored by the last setrole or enterServer.
                grade = bundle.getString(levelKey);
                params.add(new BasicNameValuePair(suidKey, suid));
                params.add(new BasicNameValuePair(userNameKey, userName));
                params.add(new BasicNameValuePair("role_id", roleId));
                params.add(new BasicNameValuePair("role_name", roleName));
                params.add(new BasicNameValuePair("game_server_id", gameServerId));
                params.add(new BasicNameValuePair("game_server_name", gameServerName));
                params.add(new BasicNameValuePair("grade", grade));
                break;
            default:
                Logger.logError("severLog set error",
                        true);
                return;
        }

        // For role events, appendCommonParams adds game_server_id a second time with the same
        // stored value. The TreeMap in appendSign keeps one entry for it.
        appendCommonParams(params);
        HttpClient.post(
                XSDK.getInstance().getActivity(),
                reportUrl,
                params,
                new ReportErrorCallback(event));


    }

    /**
     * Falls back to fifteen zeros when the ID is null or empty, or when the lookup throws, for
     * example when permission is missing.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getDeviceId() {
        String deviceId;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) XSDK.getInstance().getActivity().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            Logger.logDebug("deviceId=" + deviceId, true);
            if (deviceId == null || deviceId.isEmpty()) {
                Logger.logDebug("Get deviceId error ,deviceId is null ", true);
                return "000000000000000";
            }
        } catch (Exception e) {
            deviceId = "000000000000000";
            Logger.logError("Get imei error,e=" + e, true);
        }
        return deviceId;
    }

    //发送激活
    static void sendActivation(List params) {
        // Each call builds a fresh copy with a new time and sign. It also makes a new
        // ActivationCallback, which holds the same original list so the next retry can reuse it.
        Logger.logDebug("activation", true);
        //激活外网地址
        // A retry resends the list given here, so the common params and sign go on a copy.
        List sent = new ArrayList(params);
        appendCommonParams(sent);
        HttpClient.post(
                XSDK.getInstance().getActivity(),
                SdkConstants.activationUrl,
                sent,
                new ActivationCallback(params));
    }

    //获取版本号
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    private static void appendSign(List params) {
        // The TreeMap sorts entries by name, so SignUtils.sign gets the same order whatever the
        // add order. A repeated name keeps its last value. The sign is appended after computing,
        // so it is not part of its own input.
        Map signParams = new TreeMap<>();
        for (int i = 0; i < params.size(); i++) {
            NameValuePair param = (NameValuePair) params.get(i);
            signParams.put(param.getName(), param.getValue());
        }
        String sign = SignUtils.sign(signParams);
        params.add(new BasicNameValuePair("sign", sign));
    }

    //获取屏幕尺寸
    public static String getScreenSize() {
        // For example, a width of 1080 and a height of 2340 pixels give "1080*2340".
        DisplayMetrics displayMetrics = XSDK.getInstance().getActivity().getApplication().getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        return widthPixels + "*" + heightPixels;
    }

    //加入通用参数
    private static void appendCommonParams(List params) {

        // These common fields are appended after the event's own parameters.
        params.add(new BasicNameValuePair("client_id", clientId));
        params.add(new BasicNameValuePair("channel_id", channelId + ""));
        params.add(new BasicNameValuePair("app_version", appVersion));
        params.add(new BasicNameValuePair("sdk_version", sdkVersion));
        params.add(new BasicNameValuePair("platform", platform));
        params.add(new BasicNameValuePair("did", deviceId));
        params.add(new BasicNameValuePair("os_version", osVersion));
        params.add(new BasicNameValuePair("nm", appName));
        params.add(new BasicNameValuePair("mno", networkOperator));
        params.add(new BasicNameValuePair("game_server_id", gameServerId));
        params.add(new BasicNameValuePair("screen", screenSize));
        params.add(new BasicNameValuePair("os", osName));
        params.add(new BasicNameValuePair("device_model", deviceModel));
        // Milliseconds since the epoch. It is added before the sign, so the sign covers it.
        String time = System.currentTimeMillis() + "";
        params.add(new BasicNameValuePair("time", time));

        //签名
        appendSign(params);
    }

    //获取设备型号
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Called only from init. Missing metadata for the key yields 0, while a NameNotFoundException
     * yields 270.
     */
    private static int getChannelId() {
        try {
            PackageManager localPackageManager = XSDK.getInstance().getActivity().getApplication().getPackageManager();
            // GET_META_DATA is required for metaData to be filled.
            // The key is "com.<sdk name>.channelId". A missing key yields 0 from Bundle.getInt,
            // and a missing package falls back to 270.
            ApplicationInfo localApplicationInfo = localPackageManager.getApplicationInfo(XSDK.getInstance().getActivity().getPackageName(), PackageManager.GET_META_DATA);
            return localApplicationInfo.metaData.getInt("com." + SdkConstants.getSdkName() + ".channelId");
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("Read channel id error,e=" + e,
                    true);
            e.printStackTrace();
            return 270;
        }
    }

    /**
     * Returns the package's versionName, or "" when the package lookup fails.
     */
    private static String getAppVersion() {
        try {
            String pkName = XSDK.getInstance().getActivity().getApplication().getPackageName();
            return XSDK.getInstance().getActivity().getApplication().getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}

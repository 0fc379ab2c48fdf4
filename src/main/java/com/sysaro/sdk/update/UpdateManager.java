package com.sysaro.sdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkListener;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.utils.HttpSender;
import com.sysaro.xutils.c.b.c_2;

import org.json.JSONObject;

/**
 * Asks the server for the newest version and offers it when it is newer than the app.
 */
public class UpdateManager {
    private static UpdateManager instance;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null)
                    instance = new UpdateManager();
            }
        }
        return instance;
    }

    /**
     * No answer: UPDATE_NET_ERROR. Unreadable answer or code != 0: UPDATE_CHECK_VERSION_FAILURE.
     * Not newer: UPDATE_NO_NEW_VERSION. Newer: the update dialog.
     */
    public void checkUpdate(final Activity activity, final SdkListener listener) {
        final int versionCode = getVersionCode(activity);
        com.sysaro.xutils.c.e params = new com.sysaro.xutils.c.e();
        params.a("client_id", SdkSettings.clientId);
        params.a("version_code", String.valueOf(versionCode));

        new HttpSender().send(activity, SdkConstants.versionInfoPath, c_2.a.GET, params,
                new com.sysaro.xutils.c.d() {
                    @Override
                    public void a(com.sysaro.xutils.c.f response) {
                        int newVersionCode;
                        String url;
                        String desc;
                        try {
                            JSONObject json = new JSONObject((String) response.a);
                            int code = json.getInt("code");
                            if (code != 0) {
                                listener.onFailure(XSDK.UPDATE_CHECK_VERSION_FAILURE, json.optString("message"));
                                return;
                            }
                            JSONObject result = json.getJSONObject("result");
                            newVersionCode = result.getInt("version_code");
                            url = result.getString("url");
                            desc = result.optString("desc");
                        } catch (Exception e) {
                            Logger.logError("version answer error,e=" + e, true);
                            listener.onFailure(XSDK.UPDATE_CHECK_VERSION_FAILURE, "检查版本失败");
                            return;
                        }
                        if (newVersionCode <= versionCode) {
                            listener.onFailure(XSDK.UPDATE_NO_NEW_VERSION, "已是最新版本");
                            return;
                        }
                        showUpdateDialog(activity, url, desc, listener);
                    }

                    @Override
                    public void a(com.sysaro.xutils.b.b error, String msg) {
                        Logger.logError("check update error,msg=" + msg, true);
                        listener.onFailure(XSDK.UPDATE_NET_ERROR, "网络错误：" + msg);
                    }
                });
    }

    /**
     * "更新" opens the url and ends in onSuccess(null); "稍后" ends in onCancel().
     */
    private void showUpdateDialog(final Activity activity, final String url, String desc, final SdkListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(desc)
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        listener.onSuccess(null);
                    }
                })
                .setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    private int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("Read version code error,e=" + e, true);
            return 0;
        }
    }
}

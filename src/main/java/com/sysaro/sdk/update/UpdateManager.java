/*
 * Compares the app's versionCode with the one the server returns and, when the server's is higher,
 * offers an update dialog. The result reaches the SdkListener through exactly one callback:
 * onFailure with one of three codes, onSuccess after "更新", or onCancel after "稍后". The request
 * goes through HttpSender with the client id and current version code as query parameters.
 */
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
import com.sysaro.xutils.http.client.HttpRequest;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.ResponseInfo;
import com.sysaro.xutils.http.callback.RequestCallBack;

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
        // If the package cannot be read, this is 0, so any server version above 0 counts as newer.
        final int versionCode = getVersionCode(activity);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("client_id", SdkSettings.clientId);
        params.addQueryStringParameter("version_code", String.valueOf(versionCode));

        new HttpSender().send(activity, SdkConstants.versionInfoPath, HttpRequest.HttpMethod.GET, params,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo response) {
                        int newVersionCode;
                        String url;
                        String desc;
                        try {
                            // A result that is not a String, or is not valid JSON, throws. The
                            // catch below then reports a check failure.
                            JSONObject json = new JSONObject((String) response.result);
                            int code = json.getInt("code");
                            if (code != 0) {
                                // The failure carries the server's "message", or an empty string
                                // when the field is absent.
                                listener.onFailure(XSDK.UPDATE_CHECK_VERSION_FAILURE, json.optString("message"));
                                return;
                            }
                            // Missing "result", "version_code" or "url" throws into the catch
                            // below. "desc" is optional and defaults to an empty string.
                            JSONObject result = json.getJSONObject("result");
                            newVersionCode = result.getInt("version_code");
                            url = result.getString("url");
                            desc = result.optString("desc");
                        } catch (Exception e) {
                            Logger.logError("version answer error,e=" + e, true);
                            listener.onFailure(XSDK.UPDATE_CHECK_VERSION_FAILURE, "检查版本失败");
                            return;
                        }
                        // An equal version is not an update. For example, app 12 with server 12
                        // reports no new version, while server 13 opens the dialog.
                        if (newVersionCode <= versionCode) {
                            listener.onFailure(XSDK.UPDATE_NO_NEW_VERSION, "已是最新版本");
                            return;
                        }
                        showUpdateDialog(activity, url, desc, listener);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.logError("check update error,msg=" + msg, true);
                        listener.onFailure(XSDK.UPDATE_NET_ERROR, "网络错误：" + msg);
                    }
                });
    }

    /**
     * "更新" opens the url and ends in onSuccess(null); "稍后" ends in onCancel().
     */
    private void showUpdateDialog(final Activity activity, final String url, String desc, final SdkListener listener) {
        // The dialog cannot be cancelled, so one of its two buttons always ends the flow with a
        // callback.
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(desc)
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the URL to whatever app handles ACTION_VIEW, then reports success
                        // without waiting for the download.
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
            // 0 is lower than any real version code, so the check still runs and any published
            // version looks newer.
            return 0;
        }
    }
}

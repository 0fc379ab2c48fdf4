/*
 * Second step of the permission chain. Once storage permission is granted, it settles the device
 * id and then starts the login dialog through beginLogin, using the activity and listener held by
 * the phone callback. A denial shows a long toast and reports failure code 0 to the listener when
 * there is one, without starting login.
 */
package com.sysaro.sdk.login;

import android.text.TextUtils;
import android.widget.Toast;

import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.grant.PermissionManager;
import com.sysaro.sdk.utils.FileLogger;

class StoragePermissionCallback implements PermissionManager.Callback{
    final PhonePermissionCallback phoneCallback;

    StoragePermissionCallback(PhonePermissionCallback phoneCallback) {
        this.phoneCallback = phoneCallback;
    }

    @Override
    public void onGranted() {
        AccountStorage.getInstance(this.phoneCallback.activity).initDeviceId(this.phoneCallback.activity);
        String lastDeviceId = AccountStorage.getInstance(this.phoneCallback.activity).getLastDeviceId(this.phoneCallback.activity);
        FileLogger.log("deviceId", "lastDeviceId: " + lastDeviceId);
        // With no saved id, the freshly initialised deviceId is saved; otherwise the saved id
        // replaces both deviceId and savedDeviceId, so the earlier id is reused.
        if (TextUtils.isEmpty(lastDeviceId)) {
            AccountStorage.getInstance(this.phoneCallback.activity).saveDeviceId(this.phoneCallback.activity, AccountStorage.getInstance(this.phoneCallback.activity).deviceId);
        }else{
            AccountStorage.getInstance(this.phoneCallback.activity).deviceId = lastDeviceId;
            AccountStorage.getInstance(this.phoneCallback.activity).savedDeviceId = lastDeviceId;
        }
        this.phoneCallback.loginManager.beginLogin(this.phoneCallback.activity, this.phoneCallback.listener);
    }

    @Override
    public void onDenied() {
        Toast.makeText(this.phoneCallback.activity, "登录失败。为确保游戏功能正常，请您开启游戏应用设置里的\"存储\"权限", Toast.LENGTH_LONG).show();
        if (this.phoneCallback.listener != null) {
            this.phoneCallback.listener.onFailure(0, "登录失败，请开启游戏应用的\"存储\"权限。");
        }
    }
}

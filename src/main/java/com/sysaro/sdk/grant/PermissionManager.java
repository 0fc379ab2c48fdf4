/*
 * Checks a set of runtime permissions and either answers at once or asks the system and parks the
 * request in static fields shared by all instances. Only one request is kept: a second request
 * made before checkPermissions runs replaces the first, whose callback is then never called.
 * checkPermissions later rechecks the parked set and calls onGranted or onDenied exactly once.
 */
package com.sysaro.sdk.grant;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission requests. The SDK never sees the game's onRequestPermissionsResult, so a
 * request that needs the system dialog is kept and settled by checkPermissions() when the game
 * resumes (XSDK.onResume).
 */
public class PermissionManager {
    private static final int REQUEST_CODE = 1001;

    private static Activity pendingActivity = null;
    private static String[] pendingPermissions = null;
    private static Callback pendingCallback = null;

    public PermissionManager() {
    }

    /**
     * Calls onGranted() at once when every permission is already granted; otherwise asks the
     * system and keeps the request, replacing any request still kept.
     */
    public void request(Activity activity, String[] permissions, Callback callback) {
        if (isGranted(activity, permissions)) {
            // The callback runs synchronously inside request, so callers must be ready for it
            // before request returns.
            callback.onGranted();
            return;
        }
        pendingActivity = activity;
        pendingPermissions = permissions;
        pendingCallback = callback;
        // This line is reached only on Android 6 and above, because isGranted returns true earlier
        // on older versions.
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    /**
     * Settles the kept request, if any. It is cleared before the callback runs, so the callback
     * may start a new request.
     */
    public static void checkPermissions() {
        if (pendingCallback == null) {
            return;
        }
        Activity activity = pendingActivity;
        String[] permissions = pendingPermissions;
        Callback callback = pendingCallback;
        pendingActivity = null;
        pendingPermissions = null;
        pendingCallback = null;
        if (isGranted(activity, permissions)) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    /**
     * Before Android 6 permissions are granted at install time.
     */
    private static boolean isGranted(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty array counts as granted.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface Callback {
        void onGranted();

        void onDenied();
    }
}

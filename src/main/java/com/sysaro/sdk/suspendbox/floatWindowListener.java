package com.sysaro.sdk.suspendbox;

import com.sysaro.sdk.SdkListener;

/**
 * Listener of XSDK.floatWindow: BoxManager.showBox reports onSuccess(null) once the box is up and
 * onFailure when it cannot be shown.
 */
public interface floatWindowListener extends SdkListener {
}

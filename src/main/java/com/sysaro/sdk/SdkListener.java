/*
 * Callback for SDK operations: success with a Bundle, failure with a code and message, or cancel.
 */
package com.sysaro.sdk;

import android.os.Bundle;

public interface SdkListener {
    void onSuccess(Bundle bundle);

    void onFailure(int code,String message);

    void onCancel();
}

/*
 * Starts an ACTION_VIEW intent for the URL, and a context that is not an Activity gets
 * FLAG_ACTIVITY_NEW_TASK. If no app handles the URL, startActivity throws.
 */
package com.sysaro.sdk.utils.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page in the system browser.
 */
public class WebViewLauncher {

    public static void open(Context ctx, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}

/*
 * Untitled dialog showing a bitmap, loaded by name from the assets, as the background of a 500 by
 * 300 dp layout centered in the window. Tapping the layout copies the given text to the clipboard,
 * and tapping outside cancels the dialog.
 */
package com.sysaro.sdk.suspendbox;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;

import com.sysaro.sdk.ui.ViewUtils;
import com.sysaro.sdk.utils.AssetUtils;

public final class VipDialog extends Dialog {
    private Context context;
    private String imageName;
    /**
     * Package-private so VipDialogClickListener can read the text to copy.
     */
    String copyText;

    public VipDialog(@NonNull Context context, String imageName, String copyText) {
        super(context);
        this.context = context;
        this.imageName = imageName;
        this.copyText = copyText;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewUtils.dp2px(500f),
                ViewUtils.dp2px(300f));
        linearParams.gravity = Gravity.CENTER;
        LinearLayout linearLayout = new LinearLayout(context);
        // The background comes from AssetUtils.getBitmap for the name given to the constructor.
        linearLayout.setBackground(new BitmapDrawable(AssetUtils.getBitmap(imageName)));
        linearLayout.setOnClickListener(new VipDialogClickListener(this));
        setContentView(linearLayout, linearParams);
    }

    @Override
    public void show() {
        super.show();
    }
}

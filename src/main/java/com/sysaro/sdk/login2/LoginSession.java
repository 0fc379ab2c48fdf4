/*
 * Keeps the real-name verification state after login and drives the form that clears it. update
 * sets the pending flag on every login and opens the form when verification is needed; check
 * reopens it while the flag is still set. showForm builds the dialog in code and keeps it in the
 * shared dialog field, so only one form shows at a time. submit posts the signed name and ID
 * number; only a server success clears the flag and dismisses the form on the main thread, and a
 * failed submit leaves the form open for another try.
 */
package com.sysaro.sdk.login2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.sdk.utils.UserSpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Session state after a login. When the game asks for real-name verification, a form takes the
 * real name and ID number and posts them to userVerifyPath; until the server accepts them the
 * verification stays pending and check() shows the form again.
 */
public class LoginSession {
    /**
     * Read by check, and written by update and by the success Runnable in submit; volatile makes
     * each write visible to a later read on another thread.
     */
    static volatile boolean verifyPending = false;
    /**
     * The form currently or last shown. showForm uses it to avoid opening a second form, and a
     * successful submit clears it only if it still points at the form that was answered.
     */
    private static Dialog dialog = null;

    private LoginSession() {
    }

    /**
     * Every login success calls this with false; true comes when the game needs verification.
     */
    public static void update(Context context, boolean needVerify) {
        verifyPending = needVerify;
        if (needVerify) {
            showForm(context);
        }
    }

    public static void check(Context context) {
        if (verifyPending) {
            showForm(context);
        }
    }

    private static void showForm(Context context) {
        // One form at a time: while one is on screen, repeated check or update calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Activity activity = XSDK.getInstance().getActivity();
        // A dialog needs an activity window, so the SDK's activity is preferred and the passed
        // context is only a fallback.
        final Context ctx = activity != null ? activity : context;

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, a density of 2.75 gives (int) 44.0 = 44 px on each side.
        int padding = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(ctx);
        title.setText("实名认证");
        title.setTextSize(18);
        layout.addView(title);

        final EditText nameInput = new EditText(ctx);
        nameInput.setHint("请输入真实姓名");
        nameInput.setSingleLine(true);
        layout.addView(nameInput);

        final EditText idInput = new EditText(ctx);
        idInput.setHint("请输入身份证号");
        idInput.setSingleLine(true);
        layout.addView(idInput);

        Button submit = new Button(ctx);
        submit.setText("提交");
        layout.addView(submit);

        final Dialog form = new Dialog(ctx);
        form.requestWindowFeature(Window.FEATURE_NO_TITLE);
        form.setContentView(layout);
        // Touching outside does not close the form. A back press still can, since setCancelable is
        // left at its default, and then the flag stays set so check shows the form again.
        form.setCanceledOnTouchOutside(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed and sent even when empty; no local check is made on
                // them.
                submit(ctx, form, nameInput.getText().toString().trim(), idInput.getText().toString().trim());
            }
        });
        dialog = form;
        form.show();
    }

    /**
     * user_name, real_name and id_card are signed with the time that is sent with them.
     */
    private static void submit(final Context ctx, final Dialog form, String realName, String idCard) {
        // The account name comes from UserSpUtils, not from the form.
        String userName = UserSpUtils.getUserName();
        String url = SdkConstants.apiBaseUrl + SdkConstants.userVerifyPath;
        String time = "" + System.currentTimeMillis();
        // TreeMap keeps the keys sorted for SignUtils.sign. time is passed beside the map and also
        // sent as its own param, so the same string must go to both.
        Map<String, Object> map = new TreeMap<>();
        map.put("user_name", userName);
        map.put("real_name", realName);
        map.put("id_card", idCard);
        String sign = SignUtils.sign(map, time);
        // The body repeats the signed values, followed by time and sign.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_name", userName));
        params.add(new BasicNameValuePair("real_name", realName));
        params.add(new BasicNameValuePair("id_card", idCard));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("sign", sign));
        HttpClient.post(ctx, url, params, new HttpClient.Callback() {
            @Override
            public void onSuccess(JSONObject json) {
                // HttpClient answers on a worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so clearing the flag and dismissing the form
                        // happen alongside the UI.
                        verifyPending = false;
                        ToastUtils.show(ctx, "实名认证成功");
                        form.dismiss();
                        // A newer form may have replaced the field in the meantime; it is cleared
                        // only if it still names this one.
                        if (dialog == form) {
                            dialog = null;
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                // The form stays open and verification stays pending, so the player can submit
                // again; an empty message falls back to the fixed retry text.
                ToastUtils.show(ctx, TextUtils.isEmpty(msg) ? "实名认证失败，请重试" : msg);
            }
        });
    }
}

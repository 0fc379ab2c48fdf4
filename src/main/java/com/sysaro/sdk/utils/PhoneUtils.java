/*
 * Validates phone numbers and the bind-phone form, and opens the messaging app for a number
 * through an ACTION_SENDTO intent.
 */
package com.sysaro.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Phone number checks and handing an SMS to the system messaging app.
 */
public class PhoneUtils {
    /**
     * Exactly eleven digits with a leading 1: "12345678901" matches, while "2345678901" (ten
     * digits) and "+12345678901" do not.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Checks the bind-phone form in the order phone, user, code; the first failure is toasted and
     * false returned.
     */
    public static boolean checkBindInput(Activity activity, String phone, String user, String code) {
        // Only the first failing check sets the tip, so an empty phone shows its own message even
        // when the other fields are empty too.
        String tip = null;
        if (TextUtils.isEmpty(phone)) {
            tip = "请输入手机号";
        } else if (!isPhoneNumber(phone)) {
            tip = "手机号格式不对";
        } else if (TextUtils.isEmpty(user)) {
            tip = "账号名为空";
        } else if (TextUtils.isEmpty(code)) {
            tip = "请输入短信验证码";
        }
        if (tip != null) {
            ToastUtils.show(activity, tip);
            return false;
        }
        return true;
    }

    /**
     * Opens the messaging app with the number and body filled in; false when it can't be opened.
     */
    public static boolean sendSms(Context ctx, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        // A context that is not an Activity has no task to start in, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            FileLogger.log("sms", "send failed: " + e);
            return false;
        }
    }
}

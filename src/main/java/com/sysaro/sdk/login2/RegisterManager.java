/*
 * Sends the two phone-binding requests: a bind-status query for the stored user name, and a bind
 * request with phone and code. Each is signed over a sorted map of some of its parameters plus the
 * current millisecond time. Responses go to BindStatusQueryCallback and BindPhoneResultCallback.
 * showRegisterDialog opens a BaseDialog whose listener is BindPhoneDialogCallback. The static
 * context from setContext is used for every request and dialog, so it must be set first.
 */
package com.sysaro.sdk.login2;

import android.content.Context;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.login.dialog.BaseDialog;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.UserSpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterManager {
    private static RegisterManager instance = null;
    static Context context = null;

    private RegisterManager() {
    }

    public static RegisterManager getInstance() {
        if (instance == null) {
            synchronized (RegisterManager.class) {
                if (instance == null) {
                    instance = new RegisterManager();
                }
            }
        }
        return instance;
    }

    public void setContext(Context c) {
        context = c;
    }

    /**
     * Queries the bind status only when hasSavedBindState is false. refresh is passed unchanged to the
     * callback.
     */
    public void fetchUserName(boolean refresh) {
        // Sends nothing when a bind state is already saved, so no callback runs for that call.
        if (!UserSpUtils.hasSavedBindState(context)) {
            String name = UserSpUtils.getUserName();
            String url = SdkConstants.apiBaseUrl + SdkConstants.isBindPath;
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_name", name));
            // Epoch milliseconds as text. The same string is both signed and sent, so the two
            // always agree.
            String time = "" + System.currentTimeMillis();
            Map<String, Object> map = new TreeMap<>();
            map.put("user_name", name);
            // Only user_name is in the signed map; time is passed to SignUtils separately.
            String sign = SignUtils.sign(map, time);
            params.add(new BasicNameValuePair("sign", sign));
            params.add(new BasicNameValuePair("time", time));
            HttpClient.post(context, url, params, new BindStatusQueryCallback(this, refresh));
        }
    }

    /**
     * The signed map holds phone and user_name, while code is sent unsigned. TreeMap keeps the
     * keys sorted, phone before user_name, whatever the put order.
     */
    final void register(BaseDialog dialog, String phone, String userName, String code) {
        String url = SdkConstants.apiBaseUrl + SdkConstants.bindPhonePath;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_name", userName));
        params.add(new BasicNameValuePair("phone", phone));
        params.add(new BasicNameValuePair("code", code));
        String time = "" + System.currentTimeMillis();
        Map<String, Object> map = new TreeMap<>();
        map.put("phone", phone);
        map.put("user_name", userName);
        String sign = SignUtils.sign(map, time);
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("time", time));
        HttpClient.post(context, url, params, new BindPhoneResultCallback(this, dialog, phone));
    }

    public void showRegisterDialog() {
        // PhoneBindManager gets this class's context before the dialog is built.
        PhoneBindManager.getInstance().setContext(context);
        BaseDialog dialog = new BaseDialog(context);
        dialog.setListener(new BindPhoneDialogCallback(this, dialog));
        dialog.show();
    }
}

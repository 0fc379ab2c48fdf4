/*
 * Handles phone binding as a singleton. bindPhone queries whether the stored user already has a
 * bound phone and passes the answer to a BindPhoneListener through BindStatusCallback. sendCode
 * validates the phone, applies a 30-second throttle and requests an SMS code, whose reply
 * SendCodeCallback passes to a SendCodeListener. Both rely on the static appContext that
 * setContext sets.
 */
package com.sysaro.sdk.login2;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.HttpSender;
import com.sysaro.sdk.utils.PhoneUtils;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.ToastUtils;
import com.sysaro.sdk.utils.UserSpUtils;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhoneBindManager {
  private static PhoneBindManager instance;

  private static Context appContext;

  private PhoneBindManager() {
  }

  /**
   * Double-checked lazy creation. The field is not volatile.
   */
  public static PhoneBindManager getInstance() {
    if (instance == null) {
      synchronized (PhoneBindManager.class) {
        if (instance == null) {
          instance = new PhoneBindManager();
        }
      }
    }
    return instance;
  }

  public static void hideKeyboard(Context context, EditText editText) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Does nothing when either the input-method service or the field is null.
    if (imm != null && editText != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

  public void setContext(Context context) {
    appContext = context;
  }

  public void bindPhone(final BindPhoneListener listener) {
    // The preferences are initialised here so getUserName can read the stored user before the
    // request is built.
    UserSpUtils.init(appContext);
    String username = UserSpUtils.getUserName();
    String url = SdkConstants.apiBaseUrl + SdkConstants.isBindPath;
    List<NameValuePair> formParams = new ArrayList<>();
    formParams.add(new BasicNameValuePair("user_name", username));
    String timestamp = System.currentTimeMillis() + "";
    Map<String, String> signMap = new TreeMap<>();
    signMap.put("user_name", username);
    // Only user_name is signed; the timestamp is passed to SignUtils.sign separately and also sent
    // as "time".
    String sign = SignUtils.sign(signMap, timestamp);
    formParams.add(new BasicNameValuePair("sign", sign));
    formParams.add(new BasicNameValuePair("time", timestamp));
    HttpClient.post(appContext, url, formParams, new BindStatusCallback(this, listener));
  }

  /**
   * The throttle window, in seconds, that sendCode uses against lastSendTime.
   */
  private int intervalSeconds = 30;
  /**
   * Epoch seconds of the last accepted send. It starts at 0, so the first call always passes the
   * throttle.
   */
  private long lastSendTime = 0;

  protected void sendCode(String phone, String userName, SendCodeListener listener) {

    String tip = null;
    if (TextUtils.isEmpty(phone)) {
      tip = "手机号为空";
    } else if (!PhoneUtils.isPhoneNumber(phone)) {
      tip = "手机号格式不对";
    }
    if (tip != null) {
      ToastUtils.show(appContext, tip);
      return;
    }

    // A send is allowed only when more than intervalSeconds have passed. For example, after a send
    // at t = 1000, a call at 1030 is refused (difference 30) and one at 1031 goes through. The
    // time is recorded before the request, so a send that then fails still starts the wait.
    long curTime = System.currentTimeMillis() / 1000;
    if (curTime - this.lastSendTime > intervalSeconds) {
      this.lastSendTime = curTime;
    } else {
      ToastUtils.show(appContext, "验证码获取频繁，请稍后获取");
      return;
    }

    PageManager.getInstance().showLoading("发送中...");
    String url = SdkConstants.phoneCodePath;
    RequestParams params = new RequestParams();
    // Only the phone is sent. The userName argument is not added to the request.
    params.addQueryStringParameter("phone", phone);

    HttpSender sender = new HttpSender();
    sender.send(appContext, url, HttpRequest.HttpMethod.GET, params, new SendCodeCallback(this, listener));
  }

  public interface SendCodeListener {
    void onSuccess();

    void onFailure();
  }

  /**
   * BindStatusCallback calls onSuccess when the server reports the account already bound, onCancel
   * when the query succeeds, and onFailure for any other error.
   */
  public interface BindPhoneListener {
    void onSuccess();

    void onFailure(String code, String message);

    void onCancel();
  }
}

/*
 * Runs one purchase from order to result. pay checks the login, then signs and posts the order
 * fields. The order answer stores the order id, listener and activity in static fields and opens
 * pay_url with ACTION_VIEW for a result. When the cashier page returns through
 * handleActivityResult, or the game resumes, queryResult takes and clears those fields and posts
 * one signed query. Answer routes each reply to onResult or the listener's onFailure, and
 * signedBody builds the signed body for both requests.
 */
package com.sysaro.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sysaro.sdk.ProductInfo;
import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkListener;
import com.sysaro.sdk.SdkSettings;
import com.sysaro.sdk.config.AccountStorage;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.login.data.Account;
import com.sysaro.sdk.suspendbox.VipManager;
import com.sysaro.sdk.utils.HttpSender;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.xutils.http.client.HttpRequest;
import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.ResponseInfo;
import com.sysaro.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Places a signed order, opens the cashier page the order names and, when the player is back,
 * asks the server once whether the order was paid. State is static: one pending order at a time,
 * touched only on the main thread (xutils callbacks run on the main looper).
 */
public class PayManager {

    /**
     * Request code of the cashier page.
     */
    public static final int REQUEST_CODE = 7301;

    /**
     * The activity that placed the pending order; queryResult sends the result query with it.
     */
    private static Context payContext;
    /**
     * The order waiting for its result, or null when there is none; it gates queryResult.
     */
    private static String pendingOrderId;
    /**
     * The listener given to pay for the pending order; it receives the query's onSuccess or
     * onFailure.
     */
    private static SdkListener pendingListener;

    private PayManager() {
    }

    /**
     * Logged out: onFailure(-1, ...) and nothing is sent. Otherwise the order goes to
     * payOrderPath; code 0 opens its pay_url, other codes go to onFailure.
     */
    public static void pay(final Activity activity, ProductInfo product, final SdkListener listener) {
        com.sysaro.sdk.login.LoginManager loginManager = com.sysaro.sdk.login.LoginManager.getInstance();
        if (!loginManager.isLoggedIn()) {
            // The listener is told at once and nothing is stored, so no result query follows.
            listener.onFailure(-1, "请先登录");
            return;
        }
        Account account = loginManager.currentAccount;
        // The product's money goes to VipManager before the order is sent, whatever the order
        // answer turns out to be.
        VipManager.setProductMoney(product);

        // TreeMap keeps the fields sorted by key; signedBody sends them in that order and signs
        // the same map.
        Map<String, String> fields = new TreeMap<>();
        fields.put("client_id", SdkSettings.clientId);
        fields.put("suid", account.suid);
        fields.put("user_name", account.username);
        fields.put("access_token", account.accessToken);
        fields.put("server_id", product.serverId);
        fields.put("product_name", product.productName);
        fields.put("callback_info", product.callbackInfo);
        // Sent as String.valueOf of the product money, so the signed text is exactly what is
        // posted.
        fields.put("money", String.valueOf(product.money));
        fields.put("did", AccountStorage.getInstance(activity).deviceId);
        // Milliseconds since the epoch as text, signed with the rest.
        fields.put("time", System.currentTimeMillis() + "");

        new HttpSender().send(activity, SdkConstants.payOrderPath, HttpRequest.HttpMethod.POST, signedBody(fields),
                new Answer(listener, "下单失败") {
                    @Override
                    void onResult(JSONObject result) throws JSONException {
                        // getString throws when order_id or pay_url is missing; Answer turns that
                        // into onFailure with the order-failed text, and nothing is stored.
                        String orderId = result.getString("order_id");
                        String payUrl = result.getString("pay_url");
                        Logger.logDebug("order_id=" + orderId + "    ,pay_url=" + payUrl, true);
                        // Stored only once the order is accepted; a second pay before the query
                        // replaces all three values.
                        payContext = activity;
                        pendingOrderId = orderId;
                        pendingListener = listener;
                        // The URL opens in whatever activity handles ACTION_VIEW; REQUEST_CODE
                        // lets handleActivityResult recognise its return.
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl)), REQUEST_CODE);
                    }
                });
    }

    /**
     * The cashier page has closed: asks for the pending order's result.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the game and are ignored.
        if (requestCode == REQUEST_CODE) {
            queryResult();
        }
    }

    /**
     * The game is back in front: asks for the pending order's result, if there is one.
     */
    public static void resume() {
        // Resume may arrive as well as the activity result; whichever calls queryResult first
        // takes the order, and the other finds none.
        queryResult();
    }

    /**
     * The pending order is cleared before asking, so each pay call gets exactly one result.
     */
    private static void queryResult() {
        // Either there was no order, or its result was already asked for.
        if (pendingOrderId == null) {
            return;
        }
        final String orderId = pendingOrderId;
        final SdkListener listener = pendingListener;
        Context context = payContext;
        // Cleared before the request, so a later resume or activity result cannot send a second
        // query for the same order.
        pendingOrderId = null;
        pendingListener = null;
        payContext = null;

        Map<String, String> fields = new TreeMap<>();
        fields.put("client_id", SdkSettings.clientId);
        fields.put("order_id", orderId);
        fields.put("time", System.currentTimeMillis() + "");

        new HttpSender().send(context, SdkConstants.payResultPath, HttpRequest.HttpMethod.POST, signedBody(fields),
                new Answer(listener, "查询支付结果失败") {
                    @Override
                    void onResult(JSONObject result) {
                        // Only a code 0 reply counts the payment for VipManager.
                        VipManager.accumulatePayment();
                        Bundle bundle = new Bundle();
                        // Falls back to the queried id when the reply has none; money is 0 when it
                        // is missing.
                        bundle.putString("order_id", result.optString("order_id", orderId));
                        bundle.putInt("money", result.optInt("money"));
                        listener.onSuccess(bundle);
                    }
                });
    }

    /**
     * Reads the {code,message,result} answer: code 0 goes to onResult; another code, an
     * unreadable answer or no answer goes to the listener's onFailure.
     */
    private abstract static class Answer extends RequestCallBack {
        /**
         * Receives every outcome, including an unreadable reply.
         */
        final SdkListener listener;
        /**
         * The message passed to onFailure when the reply cannot be read.
         */
        final String unreadable;

        Answer(SdkListener listener, String unreadable) {
            this.listener = listener;
            this.unreadable = unreadable;
        }

        abstract void onResult(JSONObject result) throws JSONException;

        @Override
        public void onSuccess(ResponseInfo response) {
            try {
                // A non-JSON body, a missing code, a missing result object or a JSONException from
                // onResult all end in onFailure(-1, unreadable).
                JSONObject json = new JSONObject((String) response.result);
                int code = json.getInt("code");
                if (code != 0) {
                    // Server codes other than 0 go to the listener unchanged, with the message or
                    // an empty string.
                    listener.onFailure(code, json.optString("message"));
                    return;
                }
                onResult(json.getJSONObject("result"));
            } catch (JSONException e) {
                Logger.logError("pay answer error,e=" + e, true);
                listener.onFailure(-1, unreadable);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Logger.logError("pay request error,msg=" + msg, true);
            // Transport failures use -1, the same code pay gives when logged out, with the
            // library's message.
            listener.onFailure(-1, msg);
        }
    }

    /**
     * Every field as a body param, followed by the sign over all of them.
     */
    private static RequestParams signedBody(Map<String, String> fields) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            params.addBodyParameter(field.getKey(), field.getValue());
        }
        // The sign is added after the loop and is not part of the map it signs, so it is the last
        // body param.
        params.addBodyParameter("sign", SignUtils.sign(fields));
        return params;
    }
}

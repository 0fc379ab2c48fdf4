/*
 * Decides whether the user's paid total reaches a VIP threshold and, if so, shows the VIP dialog.
 * initVip reads a two-line asset holding a code and a threshold, turns the feature on only for the
 * codes it knows, and then either marks the icon active from a stored state or asks the server for
 * the paid total. Each call to accumulatePayment adds the amount last set by setProductMoney to
 * totalPaid. Reaching maxMoney while vipState is still NotVIP shows the dialog, either from the
 * server reply or one second after a payment.
 */
package com.sysaro.sdk.suspendbox;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.sysaro.sdk.InitInfo;
import com.sysaro.sdk.ProductInfo;
import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.log.Logger;
import com.sysaro.sdk.ui.ResUtils;
import com.sysaro.sdk.utils.AssetUtils;
import com.sysaro.sdk.utils.HttpClient;
import com.sysaro.sdk.utils.SignUtils;
import com.sysaro.sdk.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VipManager {
    /**
     * vip最大需求金额
     */
    static int maxMoney = 2000;
    static String clientId;
    static String roleId;
    /**
     * Any value other than NotVIP keeps the dialog from showing and marks the icon active in
     * initVip.
     */
    public static String vipState = "NotVIP";
    static String vipBgName;
    static String vipProductId;
    private static boolean isVIP = false;
    /**
     * Running paid total; replaced by the server's sum_money in VipResponseCallback and increased
     * by accumulatePayment.
     */
    static int totalPaid;
    /**
     * Last amount set by setProductMoney; each accumulatePayment call adds it again, so it must be
     * updated for every purchase.
     */
    private static int productMoney;

    /**
     * Both icon setters find the same button and only swap its drawable; they do nothing while the
     * float view is null.
     */
    public static void setVipIconNormal() {
        if (FloatingService.floatView == null) return;
        ImageView vipBtn = FloatingService.floatView.findViewById(ResUtils.getId("r_but_1"));
        vipBtn.setImageResource(ResUtils.getDrawableId("box_item_7_normal"));
    }

    static void setVipIconActive() {
        if (FloatingService.floatView == null) return;
        ImageView vipBtn = FloatingService.floatView.findViewById(ResUtils.getId("r_but_1"));
        vipBtn.setImageResource(ResUtils.getDrawableId("box_item_10_normal"));
    }

    public static void initVip(InitInfo initInfo, Bundle bundle) {
        clientId = initInfo.clientId;
        roleId = (String) bundle.get("roleId");
        Logger.logDebug("VIP功能初始化,client_id=" + clientId + "   ,role_id=" + roleId, true);
        String suspendGm = AssetUtils.readText("GID");
        // If the asset text is empty, initVip returns before the threshold, the code or isVIP are
        // touched.
        if (suspendGm.isEmpty()) {
            Logger.logError("GID is null,vip is not need,back", true);
            return;
        }
        String gameCode = suspendGm.split("\n")[0];
        // The first line is the code and the second the threshold, so text 21\n3000 gives code 21
        // and maxMoney 3000; a missing second line or a non-numeric threshold throws here, before
        // isVIP is set.
        maxMoney = Integer.parseInt(suspendGm.split("\n")[1]);

        // Only the two listed codes turn VIP on, both with the same background and product id; any
        // other code turns it off.
        switch (gameCode) {
            case "20":
                Logger.logError("Game tjb is need vip", true);
                vipBgName = "vip_bg";
                vipProductId = "1274747962";
                isVIP = true;
                break;
            case "21":
                Logger.logError("Game lzjy is need vip", true);
                vipBgName = "vip_bg";
                vipProductId = "1274747962";
                isVIP = true;
                break;
            default:
                isVIP = false;
        }

        if (isVIP) {
            // The state is stored per client and role under the key clientId_roleId, with NotVIP
            // as the default.
            vipState = SpUtils.getString("vip", clientId + "_" + roleId, "NotVIP");
            Logger.logDebug("VIP_State=" + vipState, false);
            // Only NotVIP triggers the server query; any other stored state just lights the icon
            // without a request.
            if (vipState.equals("NotVIP")) {
                requestVipState(clientId, roleId);
            } else {
                setVipIconActive();
            }
        }
    }

    public static void setProductMoney(ProductInfo product) {
        productMoney = product.money;
        Logger.logDebug("money=" + productMoney, false);
    }

    /**
     * Copies through the host activity's clipboard service, then posts CopySuccessRunnable to the
     * UI thread; any exception is only logged.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(String copyText) {
        try {
            ClipboardManager cm = (ClipboardManager) XSDK.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", copyText);
            if (cm != null) {
                cm.setPrimaryClip(mClipData);
            } else {
                Logger.logDebug("copy to shear plate error,cm is null", true);
            }
            XSDK.getInstance().getActivity().runOnUiThread(new CopySuccessRunnable());
        } catch (Exception e) {
            Logger.logError("copy to shear plate error,=" + e, true);
        }
    }

    /**
     * Posts client_id and role_id with a millisecond timestamp and a signature over those two
     * fields and the time; the reply is handled by VipResponseCallback.
     */
    private static void requestVipState(String clientId, String roleId) {
        String userInfoUrl = SdkConstants.apiBaseUrl + SdkConstants.roleInfoPath;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("client_id", clientId));
        params.add(new BasicNameValuePair("role_id", roleId));
        String time = "" + System.currentTimeMillis();
        // The signed fields go into a TreeMap, so SignUtils receives them sorted by key.
        Map<String, String> treeMap = new TreeMap<>();
        treeMap.put("client_id", clientId);
        treeMap.put("role_id", roleId);
        String sign = SignUtils.sign(treeMap, time);
        params.add(new BasicNameValuePair("sign", sign));
        params.add(new BasicNameValuePair("time", time));
        Logger.logDebug("url=" + userInfoUrl, false);
        Logger.logDebug("sign=" + sign, false);
        HttpClient.post(XSDK.getInstance().getActivity(), userInfoUrl, params, new VipResponseCallback());
    }

    /**
     * Adds productMoney only while VIP is on, and when the total reaches maxMoney with vipState
     * NotVIP posts the dialog one second later on the calling thread's Looper. With maxMoney 2000,
     * a total of 1800 plus a 300 payment gives 2100 and schedules the dialog.
     */
    public static void accumulatePayment() {
        if (isVIP) {
            totalPaid += productMoney;
            Logger.logDebug("pay_money_sun=" + totalPaid, false);
            if (totalPaid >= maxMoney && vipState.equals("NotVIP")) {
                new Handler().postDelayed(new VipNarrowRunnable(), 1000);
            }
        }
    }

    /**
     * Posts the dialog to the UI thread, so callers on any thread can use it.
     */
    public static void showVipDialog() {
        XSDK.getInstance().getActivity().runOnUiThread(new ShowVipDialogRunnable());
    }
}

/*
 * Tests the VIP feature. gid packs text into a temporary APK as the GID asset, and the test server
 * holds each role's summed payments. The log button and role logs send module/roleinfo requests,
 * after which a VipDialog may open. The floating box icon is checked by the resource its drawable
 * was loaded from, and the VIP flag is seeded through SpUtils.
 */
package com.sysaro.sdk.suspendbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysaro.example.ExampleActivity;
import com.sysaro.sdk.SdkTestBase;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.pay.PayManager;
import com.sysaro.sdk.ui.ResUtils;
import com.sysaro.sdk.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VipTest extends SdkTestBase {

    /** The game's own GID asset, added over the app's assets (a later one wins). */
    private void gid(String text) throws Exception {
        // The temporary APK is deleted when the JVM exits.
        File apk = File.createTempFile("gid", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The entry sits under assets/ so that the AssetManager exposes it as an asset named
            // GID.
            zip.putNextEntry(new ZipEntry("assets/GID"));
            zip.write(text.getBytes("UTF-8"));
        }
        // addAssetPath is outside the public SDK, so it is called by reflection.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getAssets(), apk.getPath());
    }

    private static VipDialog vipDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a VipDialog that is still showing, so waitFor keeps
        // polling until one is.
        return dialog instanceof VipDialog && dialog.isShowing() ? (VipDialog) dialog : null;
    }

    private int icon() {
        ImageView vip = FloatingService.floatView.findViewById(ResUtils.getId("r_but_1"));
        // Compares the drawable by the resource id it was created from.
        return shadowOf(vip.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void roleLogAtTheThresholdOpensTheVipDialogThatCopiesItsNumber() throws Exception {
        gid("20\n2000");
        // The role's summed money, 2000, equals the second line of the GID text.
        server.setSumMoney("r100", 2000);
        press("log");
        waitFor("VIP dialog", () -> vipDialog() != null);
        List<Map<String, String>> asked = server.requests("module/roleinfo");
        Map<String, String> last = asked.get(asked.size() - 1);
        // The roleinfo request carries the example's client id and role r100.
        assertEquals(ExampleActivity.CLIENT_ID + " r100", last.get("client_id") + " " + last.get("role_id"));
        View picture = ((ViewGroup) vipDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(((BitmapDrawable) picture.getBackground()).getBitmap());
        // Clicking the picture copies this number to the clipboard and toasts 复制成功.
        picture.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1274747962", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipIconLightsForAVipRole() throws Exception {
        gid("20\n2000");
        press("floatWindow");
        result("floatWindow");
        assertEquals(ResUtils.getDrawableId("box_item_7_normal"), icon());
        // Seeds the vip preference under the client id and the role id joined by an underscore,
        // after which a log swaps the icon.
        SpUtils.putString("vip", ExampleActivity.CLIENT_ID + "_r100", "VIP");
        press("log");
        assertEquals(ResUtils.getDrawableId("box_item_10_normal"), icon());
    }

    @Test
    public void paymentsAddUpToTheVipThreshold() throws Exception {
        gid("20\n2000");
        server.setSumMoney("r200", 1500);
        registerAndLogin("vipbuyer", "secret123");
        Bundle role = new Bundle();
        role.putString(XSDK.LOG_KEY_ROLEID, "r200");
        XSDK.getInstance().log(activity, XSDK.SELECT_ROLE, role);
        // Selecting the role fetches its sum, 1500, into VipManager.totalPaid.
        waitFor("sum_money", () -> VipManager.totalPaid == 1500);
        press("pay");
        // peek leaves the started cashier queued.
        waitFor("cashier page", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        server.markPaid(server.lastOrderId());
        // The cashier result is delivered through XSDK with PayManager's request code.
        XSDK.getInstance().onActivityResult(activity, PayManager.REQUEST_CODE, Activity.RESULT_OK, null);
        result("pay onSuccess");
        // The dialog is not open at the pay success; it appears later, once 1500 plus the example
        // order's 600 gives 2100, above 2000.
        assertNull(vipDialog());
        waitFor("VIP dialog 1 s later", () -> vipDialog() != null);
    }

    @Test
    public void gidTurnsVipOnForItsGamesWithItsThreshold() throws Exception {
        // Counted first so the three logs below can be shown to add exactly one roleinfo request.
        int asked = server.requests("module/roleinfo").size();
        server.setSumMoney("r100", 500);
        gid("");
        press("log");
        gid("7\n100");
        press("log");
        gid("21\n500");
        press("log");
        waitFor("VIP dialog at 500", () -> vipDialog() != null);
        // Of the empty, the 7\n100 and the 21\n500 GID texts, only one led to a roleinfo request,
        // and the dialog opened with the role's sum at 500.
        assertEquals(asked + 1, server.requests("module/roleinfo").size());
    }
}

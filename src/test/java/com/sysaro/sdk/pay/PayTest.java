/*
 * Tests the pay button of the example activity. A logged-in pay sends an order and opens a cashier
 * page as an activity for result. It reports one result when the cashier returns or the activity
 * resumes. The methods run in name order, so b_ reuses the login that a_ left, if it is still
 * there.
 */
package com.sysaro.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sysaro.example.ExampleRun;
import com.sysaro.sdk.SdkTestBase;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.login.LoginManager;

import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest extends SdkTestBase {
    private IntentForResult cashier;

    private void payAndWaitForCashier() throws InterruptedException {
        press("pay");
        // The assignment inside the condition keeps the started intent in cashier as soon as it
        // appears.
        waitFor("cashier", () -> (cashier = shadowOf(activity).getNextStartedActivityForResult()) != null);
    }

    @Test
    public void a_payOpensTheCashierAndReportsThePaidOrder() throws Exception {
        registerAndLogin("payer01", "secret12");
        payAndWaitForCashier();
        Map<String, String> order = server.requests("service/pay/order").get(0);
        assertEquals("payer01", order.get("user_name"));
        assertEquals("60 gems", order.get("product_name"));
        // The example's 60 gems order carries money 600.
        assertEquals("600", order.get("money"));
        String id = server.lastOrderId();
        assertEquals(Intent.ACTION_VIEW, cashier.intent.getAction());
        assertEquals(server.baseUrl() + "cashier?order_id=" + id, cashier.intent.getDataString());
        // Marking the order paid before the result arrives makes the pay report success with its
        // order_id and money.
        server.markPaid(id);
        shadowOf(activity).receiveResult(cashier.intent, Activity.RESULT_OK, null);
        String paid = result("pay");
        assertTrue(paid, paid.startsWith("pay onSuccess") && paid.contains("order_id=" + id) && paid.contains("money=600"));
    }

    @Test
    public void b_payUnpaidRefusedAndLoggedOutBranches() throws Exception {
        if (!LoginManager.getInstance().isLoggedIn()) {
            registerAndLogin("payer02", "secret12");
        }
        payAndWaitForCashier();
        // Resuming without a paid mark reports failure 1 with the server's message.
        XSDK.getInstance().onResume(activity);
        assertEquals("pay onFailure 1 订单未支付", result("pay"));
        // one result per pay call: the player coming back again asks nothing more
        XSDK.getInstance().onResume(activity);
        shadowOf(activity).receiveResult(cashier.intent, Activity.RESULT_OK, null);
        int asked = server.requests("service/pay/result").size();
        ExampleRun.idle(300);
        assertEquals(asked, server.requests("service/pay/result").size());
        assertEquals(1, activity.results.stream().filter(r -> r.startsWith("pay")).count());

        activity.results.clear();
        // The next order request is answered with code 4, which the failure passes on together
        // with its message.
        server.answerNext("service/pay/order", 4, "未登录");
        press("pay");
        assertEquals("pay onFailure 4 未登录", result("pay"));

        press("logout");
        result("logout");
        int orders = server.requests("service/pay/order").size();
        activity.results.clear();
        press("pay");
        // Logged out, pay fails with -1 without sending an order.
        assertTrue(result("pay").startsWith("pay onFailure -1 "));
        assertEquals(orders, server.requests("service/pay/order").size());
    }
}

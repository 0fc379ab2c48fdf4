/*
 * Builds a screen of buttons, one per XSDK call, inside a ScrollView, then initialises XSDK with
 * the client id, key and channel. Every lifecycle callback the class overrides calls super first
 * and then passes the same arguments to the matching XSDK method. Each call that reports back gets
 * its own Printer, so its results land in the results list and on standard output, prefixed by the
 * call's name. The tag of each button equals its label, which is how a driver finds and presses a
 * button by name.
 */
package com.sysaro.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sysaro.sdk.InitInfo;
import com.sysaro.sdk.ProductInfo;
import com.sysaro.sdk.SdkListener;
import com.sysaro.sdk.XSDK;
import com.sysaro.sdk.suspendbox.floatWindowListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part and no more: init in onCreate, the lifecycle forwarded to XSDK, and one button
 * for each XSDK call. Every listener prints what it receives.
 */
public class ExampleActivity extends Activity {
    public static final String CLIENT_ID = "1001";
    public static final String CLIENT_KEY = "example-client-key";

    /** What the listeners received, in order ("init onSuccess null", ...). */
    public final List<String> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // The lambdas call XSDK only when pressed, so the order of these lines sets only the order
        // of the buttons on screen, not the order of the calls.
        addButton(buttons, "login", v -> XSDK.getInstance().login(this, printer("login")));
        addButton(buttons, "switchUser", v -> XSDK.getInstance().switchUser(this, printer("switchUser")));
        addButton(buttons, "logout", v -> XSDK.getInstance().logout(this, printer("logout")));
        addButton(buttons, "pay", v -> XSDK.getInstance().pay(this, product(), printer("pay")));
        // log takes no listener, so pressing this adds nothing to results; it sends the role
        // bundle under XSDK.CREATE_ROLE.
        addButton(buttons, "log", v -> XSDK.getInstance().log(this, XSDK.CREATE_ROLE, role()));
        addButton(buttons, "floatWindow", v -> XSDK.getInstance().floatWindow(this, printer("floatWindow")));
        addButton(buttons, "checkUpdate", v -> XSDK.getInstance().checkUpdate(this, printer("checkUpdate")));
        // showWebKefu also takes no listener and leaves results unchanged.
        addButton(buttons, "showWebKefu", v -> XSDK.getInstance().showWebKefu(this));
        addButton(buttons, "showExitDialog", v -> XSDK.getInstance().showExitDialog(this, printer("showExitDialog")));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(buttons);
        setContentView(scroll);

        // init runs on every onCreate, after the content view is set, and its Printer records its
        // outcome under the name init.
        InitInfo info = new InitInfo();
        info.clientId = CLIENT_ID;
        info.clientKey = CLIENT_KEY;
        info.channel = "7";
        XSDK.getInstance().init(this, info, printer("init"));
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        // The tag repeats the label so that findViewWithTag(text) on the decor view finds this
        // button; changing either one alone breaks pressing by name.
        button.setTag(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }

    /**
     * A new ProductInfo is built on every press, so each pay call gets its own object with the
     * same fixed values.
     */
    private static ProductInfo product() {
        ProductInfo product = new ProductInfo();
        product.serverId = "1";
        product.productName = "60 gems";
        product.callbackInfo = "order-of-the-game";
        product.money = 600;
        return product;
    }

    private static Bundle role() {
        Bundle role = new Bundle();
        role.putString(XSDK.LOG_KEY_SERVERID, "1");
        role.putString(XSDK.LOG_KEY_SERVERNAME, "server one");
        role.putString(XSDK.LOG_KEY_ROLEID, "r100");
        role.putString(XSDK.LOG_KEY_ROLENAME, "hero");
        role.putString(XSDK.LOG_KEY_LEVEL, "1");
        return role;
    }

    /**
     * Each call gets a fresh Printer bound to its own name, so the result lines of different calls
     * can be told apart.
     */
    private Printer printer(String call) {
        return new Printer(call);
    }

    private void print(String line) {
        results.add(line);
        System.out.println("[example] " + line);
    }

    /** Prints each result; it also serves as the float window's listener. */
    private class Printer implements floatWindowListener {
        final String call;

        Printer(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // The bundle's toString supplies the payload, for example "login onSuccess
            // Bundle[{...}]"; a null bundle prints as "init onSuccess null".
            print(call + " onSuccess " + bundle);
        }

        @Override
        public void onFailure(int code, String message) {
            // For example, code 5 with message "x" on pay becomes "pay onFailure 5 x".
            print(call + " onFailure " + code + " " + message);
        }

        @Override
        public void onCancel() {
            print(call + " onCancel");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super runs first and XSDK second, so the SDK sees the Activity after the platform has
        // done its own part; the other forwarded callbacks keep the same order.
        XSDK.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XSDK.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XSDK.getInstance().onConfigurationChanged(this, newConfig);
    }
}

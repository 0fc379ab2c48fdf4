/*
 * Stand-in of the vendor's account, pay and report server, used by the tests and the example.
 * It is not the vendor's server: a small JDK HttpServer on loopback that keeps everything in
 * memory and answers the paths the SDK calls in the shapes the SDK's own code parses.
 */
package com.sysaro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sysaro.sdk.SdkConstants;
import com.sysaro.sdk.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * Every answer is HTTP 200 with {"code":int,"message":String,"result":...}. Paths are matched
 * without the leading slash, e.g. "oauth2/login" or "dcs".
 */
public class VendorServer {

    /** One account held in memory. */
    private static class Account {
        String name;
        String password;
        String suid;
        String accessToken;
        String autoStr;
        boolean bound;
        String bindPhone = "";
    }

    /** One pay order; unpaid until a test calls markPaid. */
    private static class Order {
        String money;
        boolean paid;
    }

    private final String clientKey;
    private final HttpServer server;
    private final ExecutorService executor;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Integer> sumMoney = new HashMap<>();
    private final Map<String, Deque<String>> cannedAnswers = new HashMap<>();
    private final List<Map.Entry<String, Map<String, String>>> received = new ArrayList<>();
    private int nextSuid = 10001;
    private int nextOrder = 1;
    private String lastOrderId;
    private int latestVersionCode = 0;
    private String latestVersionUrl;
    private boolean gameVerify = false;

    /** Starts at once on 127.0.0.1, on a port the system picks. */
    public VendorServer(String clientKey) throws IOException {
        this.clientKey = clientKey;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "vendor-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        latestVersionUrl = baseUrl() + "download";
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Base64 of the X.509 encoding of the server's own public key. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Points the SDK's URLs and public key at this server. */
    public void pointSdkAtThis() {
        SdkConstants.apiBaseUrl = baseUrl();
        SdkConstants.httpApiUrl = baseUrl();
        SdkConstants.legacyApiUrl = baseUrl();
        SdkConstants.dcsUrl = baseUrl() + "dcs";
        SdkConstants.kefuUrl = baseUrl() + "page/wap/kefu";
        SdkConstants.passwordResetUrl = baseUrl() + "pwd/reset/index";
        SdkConstants.agreementUrl = baseUrl() + "home/agreement";
        SdkSettings.publicKey = publicKey();
    }

    public synchronized void addAccount(String name, String password) {
        createAccount(name, password);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void setBound(String user, boolean bound) {
        Account account = accounts.get(user);
        if (account != null) {
            account.bound = bound;
        }
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) {
            order.paid = true;
        }
    }

    public synchronized void setLatestVersion(int versionCode, String url) {
        latestVersionCode = versionCode;
        latestVersionUrl = url;
    }

    public synchronized void setSumMoney(String roleId, int money) {
        sumMoney.put(roleId, money);
    }

    /** The game_is_verify value of the next account answers. */
    public synchronized void setGameVerify(boolean verify) {
        gameVerify = verify;
    }

    /** The next request to path gets this envelope with an empty result. */
    public void answerNext(String path, int code, String message) {
        answerNextRaw(path, envelope(code, message, new JSONObject()));
    }

    /** The next request to path gets this body as it is. */
    public synchronized void answerNextRaw(String path, String body) {
        cannedAnswers.computeIfAbsent(path, k -> new ArrayDeque<>()).add(body);
    }

    /** Every request received on path, query and form fields merged, in order. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (received) {
            for (Map.Entry<String, Map<String, String>> entry : received) {
                if (entry.getKey().equals(path)) {
                    list.add(new LinkedHashMap<>(entry.getValue()));
                }
            }
        }
        return list;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
        synchronized (received) {
            received.add(new AbstractMap.SimpleEntry<>(path, fields));
        }
        String body;
        synchronized (this) {
            Deque<String> canned = cannedAnswers.get(path);
            if (canned != null && !canned.isEmpty()) {
                body = canned.poll();
            } else {
                try {
                    body = answer(path, fields);
                } catch (Exception e) {
                    body = envelope(500, e.toString(), new JSONObject());
                }
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, Map<String, String> f) throws Exception {
        Account account;
        switch (path) {
            case "home/agreement":
                return "<html><body><h3>用户协议守则</h3><p>This stand-in's agreement page.</p></body></html>";
            case "oauth2/reg":
                if (accounts.containsKey(f.get("user"))) {
                    return envelope(1, "用户名已存在", new JSONObject());
                }
                account = createAccount(f.get("user"), password(f, true));
                return envelope(0, "", accountJson(account));
            case "oauth2/login":
                account = accounts.get(f.get("user"));
                if (account == null || !account.password.equals(password(f, true))) {
                    return envelope(2, "用户名或密码错误", new JSONObject());
                }
                return envelope(0, "", accountJson(account));
            case "service/user/auto_login":
                account = null;
                for (Account a : accounts.values()) {
                    if (a.autoStr != null && a.autoStr.equals(f.get("autoStr"))) {
                        account = a;
                    }
                }
                if (account == null) {
                    return envelope(401, "登录信息已过期", new JSONObject());
                }
                return envelope(0, "", accountJson(account));
            case "oauth2/phone_code":
                String phone = f.get("phone");
                if ("reg".equals(f.get("action")) && phoneOwner(phone) != null) {
                    return envelope(-5, "该手机号已被注册", new JSONObject());
                }
                if ("recover".equals(f.get("action")) && !accounts.containsKey(f.get("user_name"))) {
                    return envelope(-6, "用户不存在", new JSONObject());
                }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return envelope(0, "", new JSONObject());
            case "oauth2/phone_reg":
                if (!codeMatches(f.get("phone"), f.get("code"))) {
                    return envelope(-1, "验证码错误", new JSONObject());
                }
                if (accounts.containsKey(f.get("name"))) {
                    return envelope(1, "用户名已存在", new JSONObject());
                }
                account = createAccount(f.get("name"), password(f, true));
                account.bound = true;
                account.bindPhone = f.get("phone");
                return envelope(0, "", accountJson(account));
            case "oauth2/phone_recover":
                if (!codeMatches(f.get("phone"), f.get("code"))) {
                    return envelope(-1, "验证码错误", new JSONObject());
                }
                account = accounts.get(f.get("user_name"));
                if (account == null) {
                    return envelope(-6, "用户不存在", new JSONObject());
                }
                account.password = password(f, false);
                return envelope(0, "", new JSONObject());
            case "oauth2/is_bind":
                account = accounts.get(f.get("user_name"));
                if (account != null && account.bound) {
                    return envelope(4011, "已绑定", new JSONObject());
                }
                return envelope(0, "", new JSONObject());
            case "oauth2/bind_phone":
                account = accounts.get(f.get("user_name"));
                if (!codeMatches(f.get("phone"), f.get("code"))) {
                    return envelope(-1, "验证码错误", new JSONObject());
                }
                if (account == null) {
                    return envelope(-6, "用户不存在", new JSONObject());
                }
                account.bound = true;
                account.bindPhone = f.get("phone");
                return envelope(0, "", new JSONObject());
            case "oauth2/userverify":
                if (f.getOrDefault("real_name", "").isEmpty() || f.getOrDefault("id_card", "").isEmpty()) {
                    return envelope(1, "信息不完整", new JSONObject());
                }
                return envelope(0, "", new JSONObject());
            case "api/statis/activation":
                if (!signOk(f)) {
                    return envelope(3, "签名错误", new JSONObject());
                }
                return envelope(0, "", new JSONObject());
            case "module/roleinfo":
                if (!signOk(f)) {
                    return envelope(3, "签名错误", new JSONObject());
                }
                Integer money = sumMoney.get(f.get("role_id"));
                JSONObject sum = new JSONObject().put("sum_money", String.valueOf(money == null ? 0 : money));
                return new JSONObject().put("code", 0).put("message", "").put("result", sum.toString()).toString();
            case "service/pay/order":
                if (!signOk(f)) {
                    return envelope(3, "签名错误", new JSONObject());
                }
                if (byToken(f.get("access_token")) == null) {
                    return envelope(4, "未登录", new JSONObject());
                }
                String orderId = "SO" + System.currentTimeMillis() + (nextOrder++);
                Order order = new Order();
                order.money = f.get("money");
                orders.put(orderId, order);
                lastOrderId = orderId;
                return envelope(0, "", new JSONObject().put("order_id", orderId)
                        .put("pay_url", baseUrl() + "cashier?order_id=" + orderId));
            case "service/pay/result":
                Order known = orders.get(f.get("order_id"));
                if (known == null) {
                    return envelope(5, "订单不存在", new JSONObject());
                }
                if (!known.paid) {
                    return envelope(1, "订单未支付", new JSONObject());
                }
                return envelope(0, "", new JSONObject().put("order_id", f.get("order_id")).put("money", known.money));
            case "service/version/get_info":
                return envelope(0, "", new JSONObject().put("version_code", latestVersionCode)
                        .put("version_name", "1." + latestVersionCode).put("url", latestVersionUrl)
                        .put("desc", "新版本 " + latestVersionCode));
            case "dcs":
                if (!signOk(f)) {
                    return envelope(3, "签名错误", new JSONObject());
                }
                return envelope(0, "ok", new JSONObject());
            default:
                return envelope(0, "", new JSONObject());
        }
    }

    private Account createAccount(String name, String password) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.suid = String.valueOf(nextSuid++);
        account.accessToken = token();
        accounts.put(name, account);
        return account;
    }

    /** The account answer; each one carries a new autoStr, and only the latest stays valid. */
    private JSONObject accountJson(Account account) throws JSONException {
        account.autoStr = token();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject()
                .put("access_token", account.accessToken)
                .put("expires_in", "7200")
                .put("suid", account.suid)
                .put("username", account.name)
                .put("timestamp", timestamp)
                .put("sign", md5(account.suid + timestamp + clientKey))
                .put("targetServerId", "")
                .put("comeFrom", "")
                .put("verifyToken", token())
                .put("autoStr", account.autoStr)
                .put("bindPhone", account.bound ? "1" : "0")
                .put("is_verify", "0")
                .put("game_is_verify", gameVerify ? "true" : "false")
                .put("is_fwd", "0");
    }

    /**
     * The pwd field in plain text. urlEncodedTwice: the SDK URL-encoded the value itself before the
     * form encoding (login, reg, phone_reg). encrypted=1: Base64 of RSA/ECB/PKCS1Padding.
     */
    private String password(Map<String, String> f, boolean urlEncodedTwice) throws Exception {
        String pwd = f.get("pwd");
        if (pwd == null) {
            return "";
        }
        if (urlEncodedTwice) {
            pwd = URLDecoder.decode(pwd, "UTF-8");
        }
        if ("1".equals(f.get("encrypted"))) {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            pwd = new String(cipher.doFinal(Base64.getDecoder().decode(pwd)), StandardCharsets.UTF_8);
        }
        return pwd;
    }

    /** MD5 of the sorted k=v pairs of every field but sign, joined with "&", then the client key. */
    private boolean signOk(Map<String, String> f) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + clientKey).equals(f.get("sign"));
    }

    private boolean codeMatches(String phone, String code) {
        String sent = smsCodes.get(phone);
        return sent != null && sent.equals(code);
    }

    private Account phoneOwner(String phone) {
        for (Account a : accounts.values()) {
            if (a.bound && a.bindPhone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(String token) {
        for (Account a : accounts.values()) {
            if (a.accessToken.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String envelope(int code, String message, JSONObject result) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("result", result).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the URL-decoded pairs of a query string or form body; a key without "=" gets "". */
    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}

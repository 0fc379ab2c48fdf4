// Stand-in for the shipped (obfuscated) HTTP library, written from its callers.
package com.sysaro.xutils;

import android.os.Handler;
import android.os.Looper;

import com.sysaro.xutils.c.b.c_2;
import com.sysaro.xutils.c.d;
import com.sysaro.xutils.c.e;
import com.sysaro.xutils.c.f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HTTP client: each request runs with HttpURLConnection on its own daemon worker thread and its
 * callback is posted to the main Looper.
 */
public class a_2 {
    /**
     * Shared cache settings (no cache is kept).
     */
    public static com.sysaro.xutils.c.a_2 a_4 = new com.sysaro.xutils.c.a_2();

    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private int retries = 0;
    private long cacheExpiry = 0;

    /**
     * Connect timeout in ms.
     */
    public void a(int ms) {
        connectTimeout = ms;
    }

    /**
     * Read timeout in ms.
     */
    public void b(int ms) {
        readTimeout = ms;
    }

    /**
     * How many times a request that got no answer is sent again.
     */
    public void c(int count) {
        retries = count;
    }

    /**
     * Cache expiry in ms; recorded only, nothing is cached.
     */
    public void a(long expiry) {
        cacheExpiry = expiry;
    }

    public void a(c_2.a method, String url, d callback) {
        a(method, url, null, callback);
    }

    /**
     * GET puts all params in the query string. POST puts the a() params in the query string and
     * the b() params in a UTF-8 form body.
     */
    public void a(final c_2.a method, String url, e params, final d callback) {
        String query = params == null ? ""
                : join(params.getQueryParams(), method == c_2.a.GET ? params.getBodyParams() : null);
        final String body = method == c_2.a.POST && params != null ? join(params.getBodyParams(), null) : null;
        final String fullUrl = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        callback.b(fullUrl);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                IOException lastError = null;
                for (int i = 0; i <= retries; i++) {
                    try {
                        send(method, fullUrl, body, callback);
                        return;
                    } catch (IOException ex) {
                        lastError = ex;
                    }
                }
                final String text = lastError.toString();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(new com.sysaro.xutils.b.b(0, text), text);
                    }
                });
            }
        }, "http-worker");
        worker.setDaemon(true);
        worker.start();
    }

    private void send(c_2.a method, String url, String body, final d callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method.name());
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            final int status = conn.getResponseCode();
            final String message = conn.getResponseMessage();
            boolean ok = status >= 200 && status < 300;
            final String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
            if (ok) {
                final f response = new f();
                response.a = text;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(response);
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(new com.sysaro.xutils.b.b(status, message), text);
                    }
                });
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String join(List<String[]> first, List<String[]> second) {
        StringBuilder sb = new StringBuilder();
        append(sb, first);
        append(sb, second);
        return sb.toString();
    }

    private static void append(StringBuilder sb, List<String[]> pairs) {
        if (pairs == null) {
            return;
        }
        for (String[] pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(pair[0])).append('=').append(encode(pair[1]));
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return s;
        }
    }
}

// Stand-in for the HTTP library the SDK ships with, written from its callers.
package com.sysaro.xutils;

import android.os.Handler;
import android.os.Looper;

import com.sysaro.xutils.exception.HttpException;
import com.sysaro.xutils.http.HttpCache;
import com.sysaro.xutils.http.RequestParams;
import com.sysaro.xutils.http.ResponseInfo;
import com.sysaro.xutils.http.callback.RequestCallBack;
import com.sysaro.xutils.http.client.HttpRequest.HttpMethod;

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
public class HttpUtils {
    /**
     * Shared cache settings (no cache is kept).
     */
    public static HttpCache sHttpCache = new HttpCache();

    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private int retries = 0;
    private long cacheExpiry = 0;

    /**
     * Connect timeout in ms.
     */
    public void configTimeout(int ms) {
        connectTimeout = ms;
    }

    /**
     * Read timeout in ms.
     */
    public void configSoTimeout(int ms) {
        readTimeout = ms;
    }

    /**
     * How many times a request that got no answer is sent again.
     */
    public void configRequestRetryCount(int count) {
        retries = count;
    }

    /**
     * Cache expiry in ms; recorded only, nothing is cached.
     */
    public void configCurrentHttpCacheExpiry(long expiry) {
        cacheExpiry = expiry;
    }

    public void send(HttpMethod method, String url, RequestCallBack callback) {
        send(method, url, null, callback);
    }

    /**
     * GET puts all params in the query string. POST puts the query string params in the query
     * string and the body params in a UTF-8 form body.
     */
    public void send(final HttpMethod method, String url, RequestParams params, final RequestCallBack callback) {
        // In xUtils, send returns an HttpHandler that can cancel the request and takes a typed
        // RequestCallBack. This stub's send returns nothing, and only onSuccess or onFailure is
        // ever called back.
        String query = params == null ? ""
                : join(params.getQueryParams(), method == HttpMethod.GET ? params.getBodyParams() : null);
        final String body = method == HttpMethod.POST && params != null ? join(params.getBodyParams(), null) : null;
        final String fullUrl = query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        callback.setRequestUrl(fullUrl);

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                IOException lastError = null;
                for (int i = 0; i <= retries; i++) {
                    try {
                        request(method, fullUrl, body, callback);
                        return;
                    } catch (IOException ex) {
                        lastError = ex;
                    }
                }
                final String text = lastError.toString();
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new HttpException(0, text), text);
                    }
                });
            }
        }, "http-worker");
        worker.setDaemon(true);
        worker.start();
    }

    private void request(HttpMethod method, String url, String body, final RequestCallBack callback) throws IOException {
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
                final ResponseInfo response = new ResponseInfo();
                response.result = text;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new HttpException(status, message), text);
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

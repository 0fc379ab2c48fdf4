/*
 * Sends URL-encoded form posts and turns each JSON answer into a success or failure callback. post
 * starts one worker thread per call. On that thread, send builds the body, writes it with a fixed
 * length and reads whatever body the server returns. The worker then parses that body and picks
 * the callback by its code field.
 */
package com.sysaro.sdk.utils;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Form POST on a new daemon thread that has no Looper. The callback runs on that thread, so it
 * must post to the main Looper before touching views.
 */
public class HttpClient {
    /**
     * Code for a transport or parse failure; no server answer uses it.
     */
    public static final String ERROR_CODE = "-100";

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public interface Callback {
        void onSuccess(JSONObject json);

        void onFailure(String code, String msg);
    }

    /**
     * The answer is {code,message,result}: code 0 gives onSuccess(whole json), any other code
     * onFailure(code, message).
     */
    public static void post(Context ctx, final String url, final List params, final Callback cb) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {
                    // Non-2xx answers are parsed too, so a server error that has a JSON body still
                    // reaches the code check below.
                    json = new JSONObject(send(url, params));
                } catch (IOException | JSONException e) {
                    FileLogger.log("http", url + " failed: " + e);
                    cb.onFailure(ERROR_CODE, e.toString());
                    return;
                }
                // A body without a numeric code yields -100, so it goes to onFailure with "-100",
                // the same text as ERROR_CODE.
                int code = json.optInt("code", -100);
                if (code == 0) {
                    cb.onSuccess(json);
                } else {
                    cb.onFailure(String.valueOf(code), json.optString("message"));
                }
            }
        }, "http-client");
        // As a daemon, the worker does not keep the JVM from exiting while a request waits out its
        // timeout.
        worker.setDaemon(true);
        worker.start();
    }

    private static String send(String url, List params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Object o : params) {
            NameValuePair pair = (NameValuePair) o;
            if (body.length() > 0) {
                body.append('&');
            }
            // Each name and value is encoded on its own, so "a b&c" becomes "a+b%26c", and a null
            // value is sent as an empty one, e.g. "empty=".
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The byte length is known up front, so the body is sent with a Content-Length instead
            // of being chunked.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            // For 4xx and 5xx answers the error stream carries the server's body. It is null when
            // there is no body, which becomes an IOException.
            InputStream in = status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            return AssetUtils.readStream(in);
        } finally {
            conn.disconnect();
        }
    }
}

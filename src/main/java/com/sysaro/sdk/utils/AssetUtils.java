/*
 * Loads files bundled as assets of the activity held by XSDK, either as UTF-8 text or as a decoded
 * bitmap. readStream is the shared reader, and HttpClient also uses it for response bodies. A
 * failure to open an asset comes back as "" or null rather than as an exception.
 */
package com.sysaro.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysaro.sdk.XSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads assets of XSDK's activity.
 */
public class AssetUtils {

    /**
     * The asset as UTF-8 text, "" when absent.
     */
    public static String readText(String name) {
        try {
            // readStream closes the asset stream itself, so nothing is left open here.
            return readStream(XSDK.getInstance().getActivity().getAssets().open(name));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps a multi-byte character intact even when it is split
            // across two 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The asset decoded as a bitmap, null when absent.
     */
    public static Bitmap getBitmap(String name) {
        try {
            InputStream in = XSDK.getInstance().getActivity().getAssets().open(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}

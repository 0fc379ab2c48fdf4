/*
 * Stores and reads the channel id, the raw channel, a channel info string and an app modify time,
 * all in one private SharedPreferences file named by SdkConstants. saveChannel writes the raw
 * value on every accepted call but sets the channel id only while no usable id is stored, so the
 * first accepted channel becomes the id. The getters treat blank text and the word "null" in any
 * letter case as absent and return "" for them.
 */
package com.sysaro.sdk;

import android.content.Context;
import android.text.TextUtils;

public class ChannelPrefs {
    /**
     * Whitespace-only and "null" values count as missing; for example a stored "  " or "NULL" both
     * come back as "".
     */
    public static String getChannelId(Context context) {
        String channelId = context.getSharedPreferences(SdkConstants.channelPrefsFile, Context.MODE_PRIVATE).getString(
                SdkConstants.channelIdKey, "");
        if (channelId.trim().length() > 0) {
            if (!channelId.equalsIgnoreCase("null")) {
                return channelId;
            }
        }
        return "";
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background.
     */
    public static void saveModifyTime(Context context, long time) {
        context.getSharedPreferences(SdkConstants.channelPrefsFile, Context.MODE_PRIVATE).edit()
                .putLong(SdkConstants.modifyTimeKey, time).apply();
    }

    /**
     * Ignores a null context, an empty or null channel, and "null" in any case, so none of these
     * can overwrite stored values.
     */
    public static void saveChannel(Context context, String rawChannel) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(rawChannel)) {
            return;
        }

        if ("null".equalsIgnoreCase(rawChannel)) {
            return;
        }

        saveRawChannel(context, rawChannel);

        // The check goes through getChannelId, so a stored blank or "null" id is also replaced.
        // For example, with no id stored, saving "abc" sets both raw and id to "abc"; a later
        // "xyz" changes only the raw value.
        if (TextUtils.isEmpty(getChannelId(context))) {
            saveChannelId(context, rawChannel);
        }
    }

    /**
     * Returns -1 when no time has been saved yet.
     */
    public static long getModifyTime(Context context) {
        return context.getSharedPreferences(SdkConstants.channelPrefsFile, Context.MODE_PRIVATE).getLong(
                SdkConstants.modifyTimeKey, -1);
    }

    /**
     * Unlike saveChannel, this overwrites the id without any filtering, including with "" or null.
     */
    public static void saveChannelId(Context context, String channelId) {
        context.getSharedPreferences(SdkConstants.channelPrefsFile, Context.MODE_PRIVATE).edit()
                .putString(SdkConstants.channelIdKey, channelId).apply();
    }

    public static String getChannelInfo(Context context) {
        String cinfo = context.getSharedPreferences(SdkConstants.channelPrefsFile, Context.MODE_PRIVATE).getString(
                SdkConstants.channelInfoKey, "");

        if (cinfo.trim().length() > 0) {
            if (!cinfo.equalsIgnoreCase("null")) {
                return cinfo;
            }
        }
        return "";
    }

    public static void saveChannelInfo(Context context, String channelinfo) {
        context.getSharedPreferences(SdkConstants.channelPrefsFile, Context.MODE_PRIVATE).edit()
                .putString(SdkConstants.channelInfoKey, channelinfo).apply();
    }

    /**
     * The raw channel has its own key, so it can record the latest value without touching the id
     * that was kept.
     */
    private static void saveRawChannel(Context context, String rawChannel) {
        context.getSharedPreferences(SdkConstants.channelPrefsFile, Context.MODE_PRIVATE).edit()
                .putString(SdkConstants.rawChannelIdKey, rawChannel).apply();
    }
}

/*
 * Holds, as static fields, the SDK's server addresses, endpoint paths, SharedPreferences file and
 * key names, manifest meta-data keys, and two values filled in at init. Most fields are mutable.
 * The six statistics URLs are final and are built from apiBaseUrl when the class loads, so
 * assigning apiBaseUrl later does not change them. Names derived from sdkName and sdkTag depend on
 * the order the fields appear in the class.
 */
package com.sysaro.sdk;

public class SdkConstants {
    /**
     * The base URLs end in "/" and the paths below have no leading slash, so base plus path joins
     * with a single separator.
     */
    public static String apiBaseUrl = "https://api.sdkvendor.example/";
    public static String httpApiUrl = "http://api.sdkvendor.example/";
    public static String legacyApiUrl = "http://api.sdkvendor.example/";

    public static String dcsUrl = "http://dcs.sdkvendor.example/";
    public static String agreementUrl = "http://gamepublisher.example/home/agreement";
    public static String autoLoginPath = "service/user/auto_login";
    public static String loginPath = "oauth2/login";
    public static String registerPath = "oauth2/reg";
    public static String phoneRegisterPath = "oauth2/phone_reg";
    public static String randomRegisterPath = "oauth2/random_reg";
    public static String payTypePath = "service/pay/type";
    public static String payOrderPath = "service/pay/order";
    public static String payResultPath = "service/pay/result";
    public static String versionInfoPath = "service/version/get_info";
    public static String phoneCodePath = "oauth2/phone_code";
    public static String phoneRecoverPath = "oauth2/phone_recover";
    public static String bindPhonePath = "oauth2/bind_phone";
    public static String isBindPath = "oauth2/is_bind";
    public static String unbindPhonePath = "oauth2/unbind_phone";
    public static String userVerifyPath = "oauth2/userverify";
    public static String roleInfoPath = "module/roleinfo";

    public static String kefuUrl = "https://api.sdkvendor.example/page/wap/kefu";
    public static String passwordResetUrl = "http://api.sdkvendor.example/pwd/reset/index";

    /**
     * Copies apiBaseUrl's value at class load. A later assignment to apiBaseUrl leaves
     * defaultApiUrl unchanged.
     */
    public static String defaultApiUrl = apiBaseUrl;

    /**
     * Evaluated once. For example, the activation URL is apiBaseUrl followed by
     * "api/statis/activation".
     */
    public static final String activationUrl = apiBaseUrl + "api/statis/activation";
    public static final String registerStatUrl = apiBaseUrl + "api/statis/register";
    public static final String loginStatUrl = apiBaseUrl + "api/statis/login";
    public static final String setRoleStatUrl = apiBaseUrl + "api/statis/setrole";
    public static final String enterServerStatUrl = apiBaseUrl + "api/statis/enter_server";
    public static final String upgradeStatUrl = apiBaseUrl + "api/statis/upgrade";

    /**
     * Must stay above sdkTag, because static fields initialise in textual order. If it moved
     * below, sdkTag would become "sdk_null" instead of "sdk_sysaro".
     */
    private static String sdkName = "sysaro";
    public static String sdkTag = "sdk_" + SdkConstants.sdkName;

    /**
     * The file name resolves to "sp_file_channel_sdk_sysaro". Prefs file and key names are stored
     * on the device, so renaming any of them orphans data already saved.
     */
    public static String channelPrefsFile = "sp_file_channel_" + sdkTag;
    /**
     * These four keys all live in channelPrefsFile and are read and written by ChannelPrefs.
     */
    public static String channelIdKey = "sp_key_channelid";
    public static String rawChannelIdKey = "sp_key_channelid_raw";
    public static String modifyTimeKey = "sp_key_app_modify_time";
    public static String channelInfoKey = "sp_key_channel_inf";

    /**
     * Follows the same prefix-plus-sdkTag pattern, so this resolves to
     * "sp_file_device_sdk_sysaro". The uid, user and last-pay-icon files are built the same way.
     */
    public static String devicePrefsFile = "sp_file_device_" + sdkTag;
    public static String deviceIdKey = "sp_key_deviceid";

    public static String uidPrefsFile = "sp_file_uid_" + sdkTag;
    public static String uidKey = "sp_key_uid";

    public static String userPrefsFile = "sp_file_user_" + sdkTag;

    /**
     * Login type labels.
     */
    public static String loginTypeNormal = "normal";
    public static String loginTypeTemp = "temp";

    public static String lastPayIconPrefsFile = "sp_file_last_pay_icon_" + sdkTag;
    public static String useTypeKey = "sp_key_use_type";

    /**
     * Uses a different prefix from the other files and resolves to "cz_cahce_list_sdk_sysaro".
     */
    public static String cacheListPrefsFile = "cz_cahce_list_" + sdkTag;

    /**
     * The meta-data key resolves to "com.sysaro.channelId".
     */
    public static String channelIdMetaKey = "com." + sdkName + ".channelId";
    /**
     * Resolves to "com.sysaro.packageType". The next key resolves to "com.sysaro.packageHd".
     */
    public static String packageTypeMetaKey = "com." + sdkName + ".packageType";
    public static String packageHdMetaKey = "com." + sdkName + ".packageHd";

    /**
     * The prefix resolves to "sysarochannel_", with no separator after the name.
     */
    public static String channelPrefix = sdkName + "channel_";

    /**
     * Filled by XSDK.init: the app label and the channel from InitInfo.
     */
    public static String appName = "";
    /**
     * XSDK.init sets this with String.valueOf, so a null channel is stored here as the text
     * "null".
     */
    public static String channelName = "";

    /**
     * Gives read-only access to the private sdkName that the derived names use.
     */
    public static String getSdkName() {
        return sdkName;
    }
}

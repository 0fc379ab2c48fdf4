/*
 * Global static settings: debug and log switches, a product tag, an embedded public key string,
 * and the client id and key, which XSDK.init overwrites from InitInfo.
 */
package com.sysaro.sdk;

/**
 * SDK configuration.
 */
public class SdkSettings {

    public static boolean debugEnabled = false;

    /**
     * clientId
     */
    public static String clientId ="";

    /**
     * Client's key
     */
    public static String clientKey = "";

    public static String productTag = "SYSARO";

    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKER1ia/QTEgCYUaP2G+TX5oYHlouuD3csiAHkzE20pZDc3nofo2E5v6Yjs4aHPDPGGKbToSFZ3/nZQ69KVBMaecOpapoSV+pGIRy+2cCV2EMk0Wu3nOKRJmNZ3WTvcQQFmnwHb4+5HWEuhtEPxNgrZHNthMbtrHmxTDpT2T3G9QIDAQAB";

    public static boolean logEnabled = true;
}

package com.sysaro.sdk;

/** Purchase parameters. */
public class ProductInfo {
    /**
     * Server identifier.
     */
    public String serverId = "";

    /**
     * Product name.
     */
    public String productName = "";

    /**
     * Callback identifier.
     */
    public String callbackInfo = "";

    /**
     * Amount.
     */
    public int money;
}

package com.sysaro.sdk;

/** SDK initialization metadata. */
public class InitInfo {
    /**
     * Client id.
     */
    public String clientId;

    /**
     * Client key.
     */
    public String clientKey;

    /**
     * Channel identifier.
     */
    public String channel;
}

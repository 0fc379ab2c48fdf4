package com.sysaro.sdk.login.view;

/**
 * Size of the login dialog content, in dp.
 */
public class Dimens {
    public static float landscapeWidth = 360f;
    public static float landscapeHeight = 300f;
    public static float portraitWidth = 330f;
    public static float portraitHeight = 340f;

    private Dimens() {
    }
}

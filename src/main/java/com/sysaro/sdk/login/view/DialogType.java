package com.sysaro.sdk.login.view;

/**
 * State of a code input: SMS once a code was sent, SMS_RESEND while a new one is asked for.
 */
public enum DialogType {
    SMS,
    SMS_RESEND
}

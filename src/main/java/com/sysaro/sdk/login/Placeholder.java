/*
 * Declares an empty final class with no fields or methods.
 */
package com.sysaro.sdk.login;

public final class Placeholder {
}

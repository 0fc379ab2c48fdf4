package com.sysaro.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExampleTest extends SdkTestBase {
    @Test
    public void startingTheExampleInitsTheSdk() throws Exception {
        assertEquals("init onSuccess null", result("init"));
        assertEquals(com.sysaro.example.ExampleActivity.CLIENT_ID, SdkSettings.clientId);
    }
}

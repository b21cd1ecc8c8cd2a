/*
 * Stand-in for the publisher's SDK state: initialised between OASISPlatform.init and destroy.
 */
package com.lannorio.sdk.base.utils;

public class SdkState {
    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }
}

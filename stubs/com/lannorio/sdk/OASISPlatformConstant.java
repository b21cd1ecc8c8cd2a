/*
 * Stand-in for the publisher's SDK constants.
 */
package com.lannorio.sdk;

public class OASISPlatformConstant {
    public static class Language {
        public static final String DE = "de";
    }
}

/*
 * Stand-in for the publisher's SDK currency codes.
 */
package com.lannorio.sdk;

public class CurrencyCode {
    public static final String EUR = "EUR";
}

/*
 * Stand-in for the publisher's SDK callback through which the game answers a value.
 */
package com.lannorio.sdk;

public interface OasisCallback {
    void success(String value);
}

/*
 * Stand-in for a KTPlay error: why a call failed.
 */
package com.ktplay.open;

public class KTError {
    public final String description;

    public KTError(String description) {
        this.description = description;
    }
}

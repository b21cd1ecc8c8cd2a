/*
 * Stand-in for a KTPlay user: the game user id it logged in with.
 */
package com.ktplay.open;

public class KTUser {
    public final String gameUserId;

    public KTUser(String gameUserId) {
        this.gameUserId = gameUserId;
    }
}

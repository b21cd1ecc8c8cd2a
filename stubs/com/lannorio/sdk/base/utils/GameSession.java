/*
 * Stand-in for the publisher's SDK session: the signed-in user.
 */
package com.lannorio.sdk.base.utils;

import com.lannorio.sdk.base.entity.UserInfo;

public class GameSession {
    public static UserInfo currentUser;
}

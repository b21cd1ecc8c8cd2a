/*
 * Stand-in for the publisher's SDK device and game info: the game code is read from the app's
 * string setting oasisgames_sdk_game_code.
 */
package com.lannorio.sdk.base.entity;

import android.content.Context;

import com.lannorio.sdk.base.utils.Utils;

public class PhoneInfo {
    private static final PhoneInfo INSTANCE = new PhoneInfo();
    public String gameCode;

    public static PhoneInfo instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        gameCode = context.getString(Utils.getResourceId("string", "oasisgames_sdk_game_code"));
    }
}

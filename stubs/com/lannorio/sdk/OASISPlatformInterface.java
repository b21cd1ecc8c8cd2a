/*
 * Stand-in for the publisher's SDK: the callbacks that the game hands to the SDK.
 */
package com.lannorio.sdk;

import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.UserInfo;

public interface OASISPlatformInterface {
    void reloadGame(UserInfo userInfo);

    void paymentCallback(String currencyCode, int resultCode, String message);

    void fbRequestCallback(int requestCode, int resultCode, String message);

    void fbFriendsListCallback(int requestCode, int resultCode, FBPageInfo info);

    void getExtendValue(String arg0, String arg1, String arg2, String arg3, OasisCallback oasisCallback);

    void connectCallbak(String type, int resultCode, String message);

    void quitApplication(int resultCode, String message);
}

/*
 * Stand-in for the publisher's platform SDK (sign-in, Google billing, Facebook, tracking), whose
 * services are not here. Sign-in makes a guest on the device; billing answers unpaid unless a
 * test's own call sets it to paid; Facebook requests succeed with nothing in them; tracking and
 * the menu are logged. Each call is logged under "OASISSdk" with its arguments.
 */
package com.lannorio.sdk;

import android.app.Activity;
import android.util.Log;

import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.utils.GameSession;
import com.lannorio.sdk.base.utils.KtplayHelper;
import com.lannorio.sdk.base.utils.SdkState;

import java.util.Map;
import java.util.UUID;

public class OASISPlatform {
    private static final String TAG = "OASISSdk";
    private static OASISPlatformInterface sInterfaceImpl;
    private static boolean sBillingPaid;

    public static void init(Activity activity) {
        SdkState.setInitialized(true);
        KtplayHelper.start(activity);
    }

    public static void destroy(Activity activity) {
        Log.d(TAG, "destroy");
        SdkState.setInitialized(false);
        GameSession.currentUser = null;
    }

    public static void setOASISPlatformInterfaceImpl(OASISPlatformInterface impl) {
        sInterfaceImpl = impl;
    }

    public static OASISPlatformInterface getOASISPlatformInterfaceImpl() {
        return sInterfaceImpl;
    }

    public static UserInfo getUserInfo() {
        return GameSession.currentUser;
    }

    public static void login(Activity activity, int type) {
        signInGuest("1");
    }

    public static void switchUser(Activity activity) {
        signInGuest("2");
    }

    private static void signInGuest(String operation) {
        UserInfo user = new UserInfo();
        user.uid = UUID.randomUUID().toString();
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.operation = operation;
        GameSession.currentUser = user;
        Log.d(TAG, "guest signed in uid=" + user.uid + " operation=" + operation);
        sInterfaceImpl.reloadGame(user);
    }

    public static void setUserInfo(String serverId, String serverName, String serverType,
                                   String roleName, String roleId) {
        Log.d(TAG, "setUserInfo serverId=" + serverId + " serverName=" + serverName
                + " serverType=" + serverType + " roleName=" + roleName + " roleId=" + roleId);
    }

    public static void setLanguage(Activity activity, String language) {
        Log.d(TAG, "setLanguage " + language);
    }

    public static void showMenu(Activity activity, int position, boolean show) {
        Log.d(TAG, "showMenu position=" + position + " show=" + show);
    }

    /** Only tests call this: billing here answers unpaid unless a test says otherwise. */
    public static void setBillingPaid(boolean paid) {
        sBillingPaid = paid;
    }

    public static void toGoogleBillPayPage(Activity activity, int requestCode, String productId,
                                           double price, int amount, String currencyCode) {
        Log.d(TAG, "toGoogleBillPayPage requestCode=" + requestCode + " productId=" + productId
                + " price=" + price + " amount=" + amount + " currencyCode=" + currencyCode);
        if (sBillingPaid) {
            sInterfaceImpl.paymentCallback(currencyCode, -1, "paid");
        } else {
            sInterfaceImpl.paymentCallback(currencyCode, 1, "Google billing is not available: nothing was paid.");
        }
    }

    public static void getFriends(Activity activity, int limit, boolean arg0, boolean arg1) {
        Log.d(TAG, "getFriends limit=" + limit + " " + arg0 + " " + arg1);
        sInterfaceImpl.fbFriendsListCallback(1100, Activity.RESULT_OK, new FBPageInfo());
    }

    public static void setAppRequest(Activity activity, int requestCode, String appLinkUrl,
                                     String previewImageUrl, String message) {
        Log.d(TAG, "setAppRequest requestCode=" + requestCode + " message=" + message);
        sInterfaceImpl.fbRequestCallback(requestCode, Activity.RESULT_OK, "");
    }

    public static void shareByFacebook(Activity activity, String link, String icon, String name,
                                       String title, String description) {
        Log.d(TAG, "shareByFacebook link=" + link + " name=" + name + " title=" + title);
        sInterfaceImpl.fbRequestCallback(0, Activity.RESULT_OK, "");
    }

    public static void trackEvent(Activity activity, String event, Map<String, String> values) {
        Log.d(TAG, "trackEvent " + event);
    }

    public static void trackOnCreate(Activity activity) {
        Log.d(TAG, "trackOnCreate");
    }

    public static void trackOnStart(Activity activity) {
        Log.d(TAG, "trackOnStart");
    }

    public static void trackOnResume(Activity activity) {
        Log.d(TAG, "trackOnResume");
        KtplayHelper.resume(activity);
    }

    public static void trackOnPause(Activity activity) {
        Log.d(TAG, "trackOnPause");
        KtplayHelper.pause(activity);
    }

    public static void trackOnStop(Activity activity) {
        Log.d(TAG, "trackOnStop");
    }

    public static void trackOnDestroy(Activity activity) {
        Log.d(TAG, "trackOnDestroy");
    }
}

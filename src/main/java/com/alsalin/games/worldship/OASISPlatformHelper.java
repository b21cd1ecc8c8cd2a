/*
 * Connects the game's Lua layer to the OASISPlatform SDK through one eagerly created singleton.
 * init binds the SDK to the Worldship activity and registers OasisInterfaceImpl to receive SDK
 * callbacks. It then starts a login attempt that is posted to the main looper. Static methods
 * serve as entry points for login, server selection, payment, Facebook sharing and event tracking.
 * Several of them store Lua function handles in int fields, which the callbacks later invoke
 * through Cocos2dxLuaJavaBridge. Login data reaches Lua as a JSON string of uid and token, and
 * restarts go to the global Lua function PlatformOASISRestart. init must run first, because mApp
 * and myHandler stay null until it does.
 */
package com.alsalin.games.worldship;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import com.lannorio.sdk.CurrencyCode;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.UserInfo;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class OASISPlatformHelper {
    public static String TAG = "OASISPlatform";
    private String uri = "";
    public Worldship mApp = null;

    /**
     * Lua function handles, 0 until a matching setter or entry point stores one; callbacks pass
     * them to callLuaFunctionWithString.
     */
    private int mRestartGameCallBack = 0;
    private int mLoginCallBack = 0;
    private int mSendInviteCallBack = 0;
    private int mShareFriendCallBack = 0;

    /**
     * Holds the activity only through a WeakReference, so a message still queued does not keep a
     * finished activity alive. Message 9000 comes from loginSuccess, and 9001 shows a toast that
     * uses the activity as its context.
     */
    public static class OASISHandler extends Handler {
        private WeakReference<Worldship> mOuter;

        public OASISHandler(Worldship activity) {
            mOuter = new WeakReference<Worldship>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Worldship outer = mOuter.get();

            switch (msg.what) {
                case (9000): {
                    OASISPlatformHelper.getInstance().showOGMenu(true);
                } break;

                case (9001): {
                    Toast.makeText(outer, "FB请求操作成功", Toast.LENGTH_LONG).show();
                } break;

                default: {

                } break;
            }
        }
    }

    public OASISHandler myHandler = null;

    /**
     * Created at class load, so getInstance never returns null, but its fields stay empty until
     * init runs.
     */
    private static OASISPlatformHelper mInstance = new OASISPlatformHelper();

    private OASISPlatformHelper() {
    }

    public void setRestartGameCallBack(int func) {
        this.mRestartGameCallBack = func;
    }

    public int getRestartGameCallBack() {
        return this.mRestartGameCallBack;
    }

    public void setLoginCallBack(int func) {
        this.mLoginCallBack = func;
    }

    public int getLoginCallBack() {
        return this.mLoginCallBack;
    }

    public void setInviteCallBack(int func) {
        this.mSendInviteCallBack = func;
    }

    public int getInviteCallBack() {
        return this.mSendInviteCallBack;
    }

    public void setmShareFriendCallBack(int mShareFriendCallBack) {
        this.mShareFriendCallBack = mShareFriendCallBack;
    }

    public int getmShareFriendCallBack() {
        return this.mShareFriendCallBack;
    }

    public static OASISPlatformHelper getInstance() {
        return mInstance;
    }

    private String mExtValue;

    /**
     * Set by loginSuccess to the login payload's url, then handed back to the SDK by
     * getExtendValue; null before any successful loginSuccess.
     */
    public void setExtValue(String extVale) {
        mExtValue = extVale;
    }

    public String getExtValue() {
        return mExtValue;
    }

    @SuppressLint("WrongConstant")
    private void initPreferences() {
        // MODE_APPEND is not a preferences mode, hence the lint suppression on this method.
        mPreferences = mApp.getSharedPreferences("last_login", Context.MODE_APPEND);
        mEditor = mPreferences.edit();

        int last_login_time_day = mPreferences.getInt("last_login_time_day", 0);
        Time now = new Time();
        now.setToNow();
        ogLoin();
    }

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public void init(Worldship app) {
        // Handler and mApp are assigned before any SDK call, since loginSuccess, initPreferences
        // and the callbacks all depend on them.
        myHandler = new OASISHandler(app);

        mApp = app;

        OASISPlatform.init(app);

        // The callback implementation is registered before initPreferences starts login, so login
        // results have a receiver.
        OASISPlatform.setOASISPlatformInterfaceImpl(new OasisInterfaceImpl());

        OASISPlatform.trackOnCreate(mApp);

        OASISPlatform.setLanguage(app, OASISPlatformConstant.Language.DE);

        initPreferences();
    }

    private void showNotice(String message) {
        Toast.makeText(mApp, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Inner, non-static class, so its callbacks can read the helper's mApp and stored Lua handles
     * directly.
     */
    class OasisInterfaceImpl implements OASISPlatformInterface {

        @Override
        public void reloadGame(UserInfo userInfo) {
            // A null user is reported as a failed login; otherwise, operation "1" is only logged,
            // and any other value goes to restartGame.
            if (userInfo == null) {
                Toast.makeText(mApp, "login failed!", Toast.LENGTH_LONG).show();
            } else {
                if (userInfo.getOperation().equals("1")) {
                    Log.d(TAG, "OasisInterfaceImpl reloadGame token:" + userInfo.getToken() + "uid:" + userInfo.getUid());
                } else {
                    getInstance().restartGame();
                }
            }
        }

        @Override
        public void paymentCallback(String currencyCode, int resultCode, String message) {
            // Result -1 shows a fixed notice, 0, 1, 2 and 11 show the SDK's message, and any other
            // code shows nothing.
            switch (resultCode) {
                case -1: {
                    showNotice("充值成功：");
                } break;
                case 0:
                case 1:
                case 2:
                case 11:
                    showNotice("游戏提示：" + message);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void fbRequestCallback(int requestCode,int resultCode,String message)
        {
            Log.d("MainActvity", "动作：" + requestCode + "   resultCode：" + resultCode);

            // Only RESULT_OK (-1) reaches Lua: request code 0 calls the stored share handle, 1
            // calls the invite handle, and other codes are ignored.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 0: {
                        Log.d(TAG, "call back to web send share! " + requestCode);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mShareFriendCallBack, "");
                    } break;

                    case 1: {
                        Log.d(TAG, "call back to web send invite! " + requestCode);
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mSendInviteCallBack, "");
                    } break;
                }
            }
        }

        @Override
        public void fbFriendsListCallback(int requestCode, int resultCode, FBPageInfo info)
        {
            if (Activity.RESULT_OK == resultCode) {
                Intent in = new Intent();
                in.putExtra("fbpageinfo", info);
                if (requestCode == 1100) {
                    in.putExtra("friendType",1);
                }  else if (requestCode == 1101) {
                    in.putExtra("friendType",2);
                }
            }
        }

        @Override
        public void getExtendValue(String arg0, String arg1, String arg2,
                                   String arg3, OasisCallback oasisCallback) {
            // Answers the SDK synchronously with the url saved by loginSuccess, which may still be
            // null at that point.
            String extValue = getInstance().getExtValue();
            Log.d(TAG, "getExtendValue :" + getInstance().getExtValue() + " extValue=" + extValue);
            oasisCallback.success(extValue);
        }

        @Override
        public void connectCallbak(String type, int resultCode, String message) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(getInstance().mApp, type + " connect is success!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getInstance().mApp, type + " connect is fail!\n" + message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void quitApplication(int resultCode, String message) {
            // After the toast, a restart reaches Lua only if the SDK still reports a user whose
            // operation is not "1".
            Toast.makeText(getInstance().mApp, "log out", Toast.LENGTH_LONG).show();
            getInstance().restartGame();

        }
    }

    public void ogLoin() {
        // Runs after the current call returns, e.g. after init completes. With no user, or with
        // operation "1", it opens the SDK login with -1. Otherwise it forwards the cached uid and
        // token using whatever login handle is stored at that moment.
        Runnable loginRunnable = new Runnable() {
            @Override
            public void run() {
                UserInfo data = OASISPlatform.getUserInfo();

                if (data == null) {
                    Log.d(TAG, "ogLoin OASISPlatform.login");
                    OASISPlatform.login(getInstance().mApp, -1);
                } else {
                    if ("1".equals(data.getOperation())) {
                        Log.d(TAG, "ogLoin OASISPlatform.login");
                        OASISPlatform.login(getInstance().mApp, -1);
                    } else {
                        getInstance().sendLoginMessage(data.getUid(), data.getToken());
                    }
                }
            }
        };

        // new Handler() binds to the calling thread's Looper, so ogLoin must be called on a thread
        // that has one.
        Handler handle = new Handler();
        handle.post(loginRunnable);
    }

    /**
     * Lua entry point. It stores the callback, then forwards the SDK's current uid/token. While
     * the SDK holds no user yet, e.g. its login screen is still open, nothing is forwarded.
     */
    public static void login(int loginCallBack) {
        getInstance().setLoginCallBack(loginCallBack);

        UserInfo data = OASISPlatform.getUserInfo();
        Log.d(TAG, "login: " + (data == null ? "null" : "uid " + data.getUid() + " token " + data.getToken()));

        if (data != null) {
            getInstance().sendLoginMessage(data.getUid(), data.getToken());
        }
    }

    /**
     * Expects a JSON object with serverid, servername, username, uid and url. If any key is
     * missing, getString throws, the catch logs it, and nothing is stored. E.g.
     * {"serverid":"3","servername":"S3","username":"a","uid":"77","url":"u"} sets the ext value to
     * "u" and calls setUserInfo("3","S3","a","77"). It then posts message 9000, which needs
     * myHandler from init.
     */
    public static void loginSuccess(String userInfo) {
        try {
            JSONObject obj = new JSONObject(userInfo);
            String serverid = obj.getString("serverid");
            String servername = obj.getString("servername");
            String username = obj.getString("username");
            String uid = obj.getString("uid");
            String url = obj.getString("url");

            Log.d(TAG, "serverid=" + serverid + " servername=" + servername +
                    " username=" + username + " uid=" + uid + " url=" + url);

            getInstance().setExtValue(url);

            getInstance().setUserInfo(serverid, servername, username, uid);

            getInstance().myHandler.sendEmptyMessage(9000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loginFailed() {
    }

    public void getUserInfo() {

    }

    public void setUserInfo(String serverID, String gname, String playerName, String uniqueID) {
        // Fills the SDK's third argument with the fixed value "all".
        OASISPlatform.setUserInfo(serverID, gname, "all", playerName, uniqueID);
    }

    public static void switchUser() {
        OASISPlatform.switchUser(getInstance().mApp);
    }


    public static void showMenu() {
        Log.d(TAG, "OG showMenu");
        OASISPlatform.showMenu(getInstance().mApp, 2, true);
    }

    /**
     * itemSale becomes a double and itemCash an int; a non-numeric string throws
     * NumberFormatException to the caller. E.g. "4.99" and "500" send price 4.99 and 500 with
     * request code 1001 in EUR. itemName and url are only logged.
     */
    public static void googlePayPage(String itemName, String itemIndex, String itemSale,
                                     String url, String itemCash) {
        double price = Double.valueOf(itemSale);
        int currency = Integer.parseInt(itemCash);

        Log.d(TAG, "itemName=" + itemName + " itemIndex=" + itemIndex + " itemSale=" + price +
                " url=" + url + " itemCash=" + itemCash);

        OASISPlatform.toGoogleBillPayPage(getInstance().mApp,
                1001, itemIndex,
                price, currency, CurrencyCode.EUR);
    }

    public void adjustTrackEvent() {
    }

    public void adjustTrackRevenue() {
    }

    public void adjustTrackDeepLink() {
    }

    public void onResume() {
        OASISPlatform.trackOnResume(mApp);
    }

    public void onStart() {
        OASISPlatform.trackOnStart(mApp);
    }

    public void onPause() {
        OASISPlatform.trackOnPause(mApp);
    }

    public void onStop() {
        OASISPlatform.trackOnStop(mApp);
    }

    public void onDestroy() {
        OASISPlatform.trackOnDestroy(mApp);
        OASISPlatform.destroy(mApp);
    }

    public void restartGame() {
        // Calls the Lua restart function only when the SDK has a user whose operation differs from
        // "1"; with no user it does nothing.
        UserInfo data = OASISPlatform.getUserInfo();
        if (data != null) {
            if (!data.getOperation().equals("1")) {
                //ReStart Game
                Log.d(TAG, "OasisInterfaceImpl restart");
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PlatformOASISRestart", "");
            }
        }
    }

    public static void showFaceBookFriendsList() {
        Log.d(TAG, "showFaceBookFriendsList");
        OASISPlatform.getFriends(getInstance().mApp, 10, true, true);
    }

    public static void showFaceBookInviteFriend(int sendInviteCallBack) {
        String appLinkUrl = "";
        String appPreviewImageUrl = "";

        Log.d(TAG, "showFaceBookInviteFriend");
        // The handle is stored before the request is sent, so fbRequestCallback's request code 1
        // branch can find it.
        getInstance().setInviteCallBack(sendInviteCallBack);

        OASISPlatform.setAppRequest(getInstance().mApp, 1, appLinkUrl, appPreviewImageUrl, "beatify!");
    }

    public static void
    shareFaceBookFriends(String link, String icon, String name,
                         String title, String disc, int shareFriendCallBack) {

        Log.d(TAG, "shareFaceBookFriends icon=" + icon);
        // Stored before sharing starts, so the request code 0 branch of fbRequestCallback can call
        // it.
        getInstance().setmShareFriendCallBack(shareFriendCallBack);

        OASISPlatform.shareByFacebook(getInstance().mApp, link, icon, name, title, disc);
    }

    public static void trackEventLevel(String level) {
        Log.d(TAG, "trackEventLevel level=" + level);
        // Sends the level string as the event name with no extra parameters, the same as
        // trackEventStr.
        OASISPlatform.trackEvent(getInstance().mApp, level, null);
    }

    public static void trackEventStr(String s) {
        Log.d(TAG, "trackEventStr eventStr=" + s);
        OASISPlatform.trackEvent(getInstance().mApp, s, null);
    }

    public void showOGMenu(boolean hasVip) {
        if (null != uri && !TextUtils.isEmpty(uri)) {
            Uri mUri = Uri.parse(uri);
            String request_Ids = mUri.getQueryParameter("request_ids");
            if (!TextUtils.isEmpty(request_Ids)) {
            }
        }
    }

    public void sendLoginMessage(String uid, String token) {
        Log.d(TAG, "OasisHelper sendLoginMessage token:" + token + "uid:" + uid);
        // A null uid or token leaves that key out, because JSONObject.put with a null value
        // removes the mapping. E.g. uid "77" and token "t" give {"uid":"77","token":"t"} to the
        // login handle.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getInstance().getLoginCallBack(), json.toString());
    }
}

/*
 * Robolectric tests exercise OASISPlatformHelper, the static bridge between the game's Lua code
 * and the SDK, together with the callback object the SDK calls back on. Each test starts Worldship
 * through its whole lifecycle and idles the main looper, so start-up work has run: SDK
 * initialisation, the guest sign-in and the tracking calls. Results are read from the OASISSdk,
 * KTPlay and Cocos2dxLuaJavaBridge log tags, from toasts, and from
 * OASISPlatform.getOASISPlatformInterfaceImpl. Lua calls are logged as the call name, the callback
 * id and the string payload, so lastLua returns the newest one.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.utils.GameSession;
import com.lannorio.sdk.base.utils.SdkState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The game's start and Lua's and the SDK's calls through OASISPlatformHelper. */
@RunWith(RobolectricTestRunner.class)
public class OASISPlatformHelperTest {
    private ActivityController<Worldship> game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Worldship.class).setup();
        // Start-up posts work to the main looper; without idling, the SDK would not yet be
        // initialised when a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void endGame() {
        // Each activity is run through pause, stop and destroy, so its end callbacks finish before
        // the next test builds a new one.
        game.pause().stop().destroy();
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static String lastLua() {
        List<String> calls = logs("Cocos2dxLuaJavaBridge");
        // This throws if nothing has been logged yet, so it is only called after a helper method
        // that calls Lua.
        return calls.get(calls.size() - 1);
    }

    private static OASISPlatformInterface sdkCallbacks() {
        return OASISPlatform.getOASISPlatformInterfaceImpl();
    }

    @Test
    public void gameStartInitialisesTheSdkAndSignsInAGuest() {
        assertTrue(SdkState.isInitialized());
        assertTrue(logs("KTPlay").contains("started, notifications off"));
        assertTrue(logs("OASISSdk").containsAll(Arrays.asList(
                "trackOnCreate", "setLanguage de", "trackOnStart", "trackOnResume")));
        // Operation "1" is what start-up leaves on the user; switchUser changes it to "2".
        assertEquals("1", OASISPlatform.getUserInfo().getOperation());
    }

    @Test
    public void luaLoginGetsTheSignedInUser() throws Exception {
        UserInfo user = OASISPlatform.getUserInfo();
        OASISPlatformHelper.login(42);
        String prefix = "callLuaFunctionWithString 42 ";
        assertTrue(lastLua().startsWith(prefix));
        // The payload after the prefix is JSON carrying the uid and token of the signed-in user.
        JSONObject json = new JSONObject(lastLua().substring(prefix.length()));
        assertEquals(user.getUid(), json.getString("uid"));
        assertEquals(user.getToken(), json.getString("token"));

        GameSession.currentUser = null; // the SDK's login screen is still open
        OASISPlatformHelper.login(43);
        // The newest Lua line still starts with callback 42, which shows that login(43) sent
        // nothing to Lua while no user was current.
        assertTrue(lastLua().startsWith(prefix));
    }

    @Test
    public void loginSuccessHandsServerAndRoleToTheSdkOnlyWhenComplete() {
        String[] extendValue = new String[1];
        // All five fields are present. The SDK gets server 3 and role Kira/77 with serverType all,
        // and the url becomes the extend value.
        OASISPlatformHelper.loginSuccess("{\"serverid\":\"3\",\"servername\":\"Nova\",\"username\":\"Kira\","
                + "\"uid\":\"77\",\"url\":\"https://game.example/s3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("OASISSdk").contains(
                "setUserInfo serverId=3 serverName=Nova serverType=all roleName=Kira roleId=77"));
        // getExtendValue answers through the given callback; with empty arguments it still returns
        // the url stored by loginSuccess.
        sdkCallbacks().getExtendValue("", "", "", "", value -> extendValue[0] = value);
        assertEquals("https://game.example/s3", extendValue[0]);

        int handedOn = logs("OASISSdk").size();
        // This payload has no url: the OASISSdk log count stays the same and the stored extend
        // value is kept.
        OASISPlatformHelper.loginSuccess("{\"serverid\":\"4\",\"servername\":\"Vega\",\"username\":\"Kira\",\"uid\":\"77\"}");
        assertEquals(handedOn, logs("OASISSdk").size());
        sdkCallbacks().getExtendValue("", "", "", "", value -> extendValue[0] = value);
        assertEquals("https://game.example/s3", extendValue[0]);
    }

    @Test
    public void switchUserAndQuitRestartTheGameAndAFailedReloadIsShown() {
        OASISPlatformHelper.switchUser();
        assertEquals("2", OASISPlatform.getUserInfo().getOperation());
        // A user switch restarts the game through the global Lua function PlatformOASISRestart
        // with an empty string.
        assertEquals("callLuaGlobalFunctionWithString PlatformOASISRestart ", lastLua());

        sdkCallbacks().quitApplication(0, "");
        assertEquals("log out", ShadowToast.getTextOfLatestToast());
        // After the quit, the bridge log holds two entries in total: the restart call above and
        // whatever start-up logged.
        assertEquals(2, logs("Cocos2dxLuaJavaBridge").size());

        // A null argument makes reloadGame report failure in a toast.
        sdkCallbacks().reloadGame(null);
        assertEquals("login failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentGoesToBillingWhichAnswersUnpaidUnlessATestPays() {
        // Billing gets productId 3, price 4.99 and amount 500 with request code 1001 and currency
        // EUR; it is unpaid by default, so the prompt toast is shown.
        OASISPlatformHelper.googlePayPage("gem", "3", "4.99", "u", "500");
        assertTrue(logs("OASISSdk").contains(
                "toGoogleBillPayPage requestCode=1001 productId=3 price=4.99 amount=500 currencyCode=EUR"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("游戏提示："));

        // Paid billing shows the success toast; finally resets it, so later tests get unpaid
        // billing again.
        OASISPlatform.setBillingPaid(true);
        try {
            OASISPlatformHelper.googlePayPage("gem", "3", "4.99", "u", "500");
            assertEquals("充值成功：", ShadowToast.getTextOfLatestToast());
        } finally {
            OASISPlatform.setBillingPaid(false);
        }
        // The price is parsed as a number, and "free" makes googlePayPage throw
        // NumberFormatException to its caller.
        assertThrows(NumberFormatException.class,
                () -> OASISPlatformHelper.googlePayPage("gem", "3", "free", "u", "500"));
    }

    @Test
    public void facebookInviteAndShareCallTheirOwnLuaFunction() {
        OASISPlatformHelper.showFaceBookInviteFriend(5);
        assertEquals("callLuaFunctionWithString 5 ", lastLua());
        OASISPlatformHelper.shareFaceBookFriends("https://game.example", "icon.png", "Worldship", "Join", "Fly", 6);
        assertEquals("callLuaFunctionWithString 6 ", lastLua());
    }

    @Test
    public void friendsMenuAndEventsReachTheSdk() {
        OASISPlatformHelper.showFaceBookFriendsList();
        OASISPlatformHelper.showMenu();
        OASISPlatformHelper.trackEventLevel("12");
        OASISPlatformHelper.trackEventStr("boss_defeated");
        // The friends list is asked for with limit 10 and the menu at position 2; both event names
        // reach trackEvent unchanged.
        assertTrue(logs("OASISSdk").containsAll(Arrays.asList("getFriends limit=10 true true",
                "showMenu position=2 show=true", "trackEvent 12", "trackEvent boss_defeated")));
    }

    @Test
    public void accountConnectResultIsShown() {
        // RESULT_OK gives the success toast; any other code gives the failure toast with the
        // message on a second line.
        sdkCallbacks().connectCallbak("facebook", Activity.RESULT_OK, "");
        assertEquals("facebook connect is success!", ShadowToast.getTextOfLatestToast());
        sdkCallbacks().connectCallbak("google", Activity.RESULT_CANCELED, "denied");
        assertEquals("google connect is fail!\ndenied", ShadowToast.getTextOfLatestToast());
    }
}

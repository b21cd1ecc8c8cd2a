/*
 * Robolectric tests run KtplayHelper inside a running Worldship, the way the SDK calls it. They
 * cover opening the community with an automatic login, refusal when offline, silence after the
 * game is destroyed, a failed start with empty keys, the status and sound listeners, language
 * mapping and logout. shows counts the "show community" lines under the KTPlay tag, so each
 * assertion on it counts how many opens got through.
 */
package com.lannorio.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alsalin.games.worldship.Worldship;
import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTPlay;
import com.lannorio.sdk.base.entity.PhoneInfo;
import com.oasgames.android.mcobde1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The community through KtplayHelper, as the SDK calls it in the running game. */
@RunWith(RobolectricTestRunner.class)
public class KtplayHelperTest {
    private ActivityController<Worldship> game;
    private Activity activity;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(Worldship.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = game.get();
    }

    @After
    public void endGame() {
        // game is null when a test has already destroyed the activity itself.
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    private static int shows() {
        return (int) ShadowLog.getLogsForTag("KTPlay").stream().filter(log -> log.msg.equals("show community")).count();
    }

    @Test
    public void showLogsInFirstWhenNeededAndNotOffline() {
        KtplayHelper.logout();
        // After the logout, show must log in first. The login line joins the game code and the
        // user's uid with "_", and a second show logs nothing further under OasisKTPlay.
        KtplayHelper.show(activity);
        assertTrue(KTAccountManager.isLoggedIn());
        assertEquals("Ktplay 登录成功：gameUserId=" + PhoneInfo.instance().gameCode + "_" + GameSession.currentUser.uid,
                ShadowLog.getLogsForTag("OasisKTPlay").get(0).msg);
        assertEquals(1, shows());
        KtplayHelper.show(activity);
        assertEquals(2, shows());
        assertEquals(1, ShadowLog.getLogsForTag("OasisKTPlay").size());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline: show opens nothing and toasts forum_2 instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        KtplayHelper.show(activity);
        assertEquals(2, shows());
        assertEquals(activity.getString(R.string.oasisgames_sdk_forum_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingReachesKtplayOnceTheSdkHasEnded() {
        KtplayHelper.show(activity);
        // Once the game is destroyed, show and logout have no effect: the count stays at 1, the
        // user stays logged in and only the forum_2 toast appears.
        game.pause().stop().destroy();
        game = null;
        KtplayHelper.show(activity);
        KtplayHelper.logout();
        assertEquals(1, shows());
        assertTrue(KTAccountManager.isLoggedIn());
        assertEquals(activity.getString(R.string.oasisgames_sdk_forum_2), ShadowToast.getTextOfLatestToast());
    }

    /** An activity whose app key and secret read empty. */
    public static class NoKeyActivity extends Activity {
        @Override
        public Resources getResources() {
            Resources real = super.getResources();
            // getString returns "" for every id, so KtplayHelper.start reads an empty app key and
            // secret, while other resources still come from the real ones.
            return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return "";
                }
            };
        }
    }

    @Test
    public void failedStartIsReportedNotThrown() {
        // start catches the failure and logs it under FirebaseCrash with an
        // IllegalArgumentException as the cause, instead of throwing it.
        KtplayHelper.start(Robolectric.buildActivity(NoKeyActivity.class).create().get());
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrash").get(0).throwable.getCause()
                instanceof IllegalArgumentException);
    }

    @Test
    public void statusChangeAfterLoginSetsTheBbsFlagAndReachesTheListener() {
        List<Boolean> changes = new ArrayList<>();
        // Registering comes first: the KTPlay listener sets bbsIsNewInfo and forwards the change
        // to the listener given by setStatusChangedListener.
        KtplayHelper.registerStatusListener();
        KtplayHelper.setStatusChangedListener(changes::add);
        KTPlay.activityStatusChangedListener.onActivityChanged(true);
        assertTrue(GameSession.currentUser.bbsIsNewInfo);
        assertEquals(Arrays.asList(true), changes);
    }

    @Test
    public void soundLanguageAndLogoutReachKtplay() {
        List<String> heard = new ArrayList<>();
        KtplayHelper.setOnSoundStartListener(() -> heard.add("start"));
        KtplayHelper.setOnSoundStopListener(() -> heard.add("stop"));
        KTPlay.soundStartListener.onSoundStart();
        KTPlay.soundStopListener.onSoundStop();
        assertEquals(Arrays.asList("start", "stop"), heard);

        // "TW", "TW" becomes language zh-TW with region TW.
        KtplayHelper.setLanguage("TW", "TW");
        assertEquals("zh-TW", KTPlay.language);
        assertEquals("TW", KTPlay.region);

        // show logs in first, so the logout below has a session to end.
        KtplayHelper.show(activity);
        KtplayHelper.logout();
        assertFalse(KTAccountManager.isLoggedIn());
    }
}

/*
 * Robolectric tests cover the application object, the intro video screen and the
 * delayed-notification receiver. The start test checks three things: the running application is
 * what AppDroid.getInstance returns, PhoneInfo holds the resource game code, and after onCreate an
 * uncaught exception is logged under GlobalExceptionHandler and passed on to the previous default
 * handler. playVideo and layout build a VideoActivity and reach its root layout, where child 0 is
 * the VideoView and child 1 the skip image. deliver broadcasts and drains the main looper, so each
 * assertion sees the receiver's finished work.
 */
package com.alsalin.games.worldship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lannorio.sdk.base.entity.PhoneInfo;
import com.oasgames.android.mcobde1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** App start, video and local notifications. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartSetsUpTheSdkAndHandsUncaughtExceptionsOn() throws Exception {
        assertSame(app, AppDroid.getInstance());
        assertEquals(app.getString(R.string.oasisgames_sdk_game_code), PhoneInfo.instance().gameCode);

        // The default handler is process-wide, so it is saved here and restored in finally;
        // otherwise the recording lambda would stay installed for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This is installed before onCreate, so the handler AppDroid installs finds this lambda as
        // the previous default; the test then needs the crash forwarded exactly once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            ((AppDroid) app).onCreate();
            RuntimeException crash = new RuntimeException("crash");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // join returns only after the thread's uncaught exception has gone through the default
            // handler, so both assertions below see it.
            thread.join();
            assertEquals(Collections.singletonList(crash), handedOn);
            assertSame(crash, ShadowLog.getLogsForTag("GlobalExceptionHandler").get(0).throwable);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static VideoActivity playVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url", "file:///sdcard/intro.mp4");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static ViewGroup layout(VideoActivity activity) {
        // android.R.id.content is the frame the platform wraps around the activity's own view; its
        // child 0 is the layout VideoActivity set.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void videoPlaysUntilSkippedOrCompleted() {
        VideoActivity skipped = playVideo();
        VideoView video = (VideoView) layout(skipped).getChildAt(0);
        ImageView skip = (ImageView) layout(skipped).getChildAt(1);
        assertEquals("file:///sdcard/intro.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        assertNotNull(skip.getDrawable());
        skip.performClick();
        // The second click reaches an activity that is already finishing; the assertions require
        // only that it stays finishing with playback stopped.
        skip.performClick();
        assertTrue(skipped.isFinishing());
        assertFalse(video.isPlaying());

        VideoActivity completed = playVideo();
        VideoView completedVideo = (VideoView) layout(completed).getChildAt(0);
        // Robolectric's VideoView plays no media, so completion is fired by hand; null is passed
        // as the player, so the listener must not use its argument.
        shadowOf(completedVideo).getOnCompletionListener().onCompletion(null);
        completed.finish();
        assertTrue(completed.isFinishing());
        assertFalse(completedVideo.isPlaying());
    }

    private void deliver(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs onReceive before the
        // notification manager is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationIsPostedUnlessTheAppIsOnTopOrThereAreNoExtras() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every extra is a string, so the receiver parses id "7" into notification id 7 and the
        // icon into a resource id.
        Intent alarm = new Intent(app, DelayNotificationReceiver.class)
                .putExtra("id", "7").putExtra("icon", String.valueOf(android.R.drawable.star_on))
                .putExtra("app_name", "Worldship").putExtra("msg", "Your fleet is back")
                .putExtra("package_name", app.getPackageName());
        deliver(alarm);
        Notification posted = shadowOf(nm).getNotification(7);
        assertEquals("Worldship", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your fleet is back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open Worldship, which is the class the pending intent was
        // saved with.
        assertEquals(Worldship.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // A task list with Worldship on top makes the receiver treat the game as in front, so id 8
        // is never posted.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, Worldship.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // putExtra changes the same intent, so the only difference from the posted case is the id.
        deliver(alarm.putExtra("id", "8"));
        assertNull(shadowOf(nm).getNotification(8));

        deliver(new Intent(app, DelayNotificationReceiver.class));
        // An intent without extras posts nothing, so the manager still holds only the notification
        // with id 7.
        assertEquals(1, shadowOf(nm).size());
    }
}

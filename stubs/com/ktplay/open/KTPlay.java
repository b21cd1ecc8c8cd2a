/*
 * Stand-in for the KTPlay community SDK, a service that is not here. Starting checks the app key
 * and secret; there is no community window, so show() only logs. The listeners are kept for the
 * community to call.
 */
package com.ktplay.open;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class KTPlay {
    private static final String TAG = "KTPlay";
    private static boolean sEnabled;
    private static boolean sNotificationEnabled = true;
    public static String language;
    public static String region;
    public static OnActivityStatusChangedListener activityStatusChangedListener;
    public static OnSoundStartListener soundStartListener;
    public static OnSoundStopListener soundStopListener;

    public interface OnActivityStatusChangedListener {
        void onActivityChanged(boolean isNew);
    }

    public interface OnSoundStartListener {
        void onSoundStart();
    }

    public interface OnSoundStopListener {
        void onSoundStop();
    }

    public static void setNotificationEnabled(boolean enabled) {
        sNotificationEnabled = enabled;
    }

    public static void startWithAppKey(Context context, String appKey, String appSecret) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("KTPlay needs an app key and an app secret");
        }
        sEnabled = true;
        Log.i(TAG, "started, notifications " + (sNotificationEnabled ? "on" : "off"));
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void show() {
        Log.i(TAG, "show community");
    }

    public static void setLanguage(String language, String region) {
        KTPlay.language = language;
        KTPlay.region = region;
    }

    public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener listener) {
        activityStatusChangedListener = listener;
    }

    public static void setOnSoundStartListener(OnSoundStartListener listener) {
        soundStartListener = listener;
    }

    public static void setOnSoundStopListener(OnSoundStopListener listener) {
        soundStopListener = listener;
    }
}

/*
 * Static wrapper around the KTPlay SDK. Every method returns without effect unless SdkState
 * reports initialization, and most also require KTPlay.isEnabled. The KTPlay user id is the game
 * code joined to the current session user's uid with an underscore. show logs in on demand before
 * opening the KTPlay UI, while registerStatusListener logs in and then routes activity-status
 * changes to the session user and to the listener stored by setStatusChangedListener.
 */
package com.lannorio.sdk.base.utils;

import android.app.Activity;

import com.google.firebase.crash.FirebaseCrash;
import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTPlay;
import com.ktplay.open.KTUser;
import com.lannorio.sdk.OASISKtplayListener;
import com.lannorio.sdk.base.entity.PhoneInfo;

public class KtplayHelper {
	private static String TAG = "OasisKTPlay";
	static OASISKtplayListener.OnStatusChangedListener statusListener;

	public static void start(Activity activity) {
		if (!SdkState.isInitialized())
			return;
		// KTPlay notifications are turned off before start; the key and secret come from string
		// resources looked up by name, and any failure is logged and reported to Firebase Crash
		// instead of being thrown.
		KTPlay.setNotificationEnabled(false);
		try {
			KTPlay.startWithAppKey(activity,
					activity.getResources().getString(Utils.getResourceId("string", "ktplay_app_key")),
					activity.getResources().getString(Utils.getResourceId("string", "ktplay_app_secret")));
		}catch(Exception e){
			e.printStackTrace();
			FirebaseCrash.report(new Exception("SDK上报：OasisKTPlay.startWithAppKey; 4.9.9",e));
		}
	}

	public static void resume(Activity activity) {
		if (!SdkState.isInitialized()) {
			return;
		}
		KTPlay.onResume(activity);
	}

	public static void pause(Activity activity) {
		if (!SdkState.isInitialized()) {
			return;
		}
		KTPlay.onPause(activity);

	}

	public static void show(final Activity activity) {
		// Shows the oasisgames_sdk_forum_2 message when the SDK is uninitialized, the device is
		// offline or KTPlay is disabled.
		if (!SdkState.isInitialized() || !Utils.isOnline() || !KTPlay.isEnabled()) {
			Utils.showMessage(activity, "oasisgames_sdk_forum_2");
			return;
		}

		// check login status, if not login, login first
		if (KTAccountManager.isLoggedIn()) {
			KTPlay.show();
		} else {
			// GameSession.currentUser must be non-null here because its uid is read without a
			// check; on failed login the same message is shown.
			KTAccountManager.loginWithGameUser(PhoneInfo.instance().gameCode + "_" + GameSession.currentUser.uid, new KTAccountManager.KTGameUserLoginListener() {
				@Override
				public void onLoginResult(boolean isSuccess, String errorMessage, KTUser user, KTError error) {
					if (isSuccess) {
						Utils.logI(TAG, "Ktplay 登录成功：gameUserId=" + user.gameUserId);
						KTPlay.show();
					} else {
						Utils.logI(TAG, "Ktplay 登录失败");
						Utils.showMessage(activity, "oasisgames_sdk_forum_2");
					}
				}
			});
		}
	}

	public static void registerStatusListener() {
		if (!SdkState.isInitialized()) {
			return;
		}

		if (!KTPlay.isEnabled()) {
			return;
		}

		// Logs in on every call; the activity listener is installed only after a successful login.
		KTAccountManager.loginWithGameUser(PhoneInfo.instance().gameCode + "_" + GameSession.currentUser.uid, new KTAccountManager.KTGameUserLoginListener() {
			@Override
			public void onLoginResult(boolean isSuccess, String errorMessage, KTUser user, KTError error) {
				if (isSuccess) {
					Utils.logI(TAG, "Ktplay 登录成功：gameUserId=" + user.gameUserId);
					KTPlay.setOnActivityStatusChangedListener(new KTPlay.OnActivityStatusChangedListener() {
						@Override
						public void onActivityChanged(boolean isNew) {
							// The session user is checked because it may be null by the time the
							// event arrives.
							if(GameSession.currentUser != null){
								GameSession.currentUser.setBbsIsNewInfo(isNew);
							}
							// statusListener is read when each event arrives, so a listener set
							// later through setStatusChangedListener still receives events.
							if ( statusListener != null) {
								statusListener.onStatusChangedListener(isNew);
							}
						}
					});
				} else {
					Utils.logI(TAG, "Ktplay 登录失败");
				}
			}
		});
	}

	public static void logout() {
		if (!SdkState.isInitialized()) {
			return;
		}
		if (!KTPlay.isEnabled()) {
			return;
		}

		KTAccountManager.logout();
	}

	public static void setLanguage(String language, String region) {
		if (!SdkState.isInitialized()) {
			return;
		}

		if (!KTPlay.isEnabled()) {
			return;
		}
		// Maps tw to zh-TW, ignoring case; other codes pass through unchanged.
		if (language.equalsIgnoreCase("tw")) {
			language = "zh-TW";
		}
		KTPlay.setLanguage(language, region);
	}

	public static void setOnSoundStartListener(final OASISKtplayListener.OnSoundStartListener listener) {
		if (!SdkState.isInitialized()) {
			return;
		}
		if (!KTPlay.isEnabled()) {
			return;
		}
		// Wraps the caller's listener in KTPlay's interface, capturing the object given at
		// registration.
		KTPlay.setOnSoundStartListener(new KTPlay.OnSoundStartListener() {
			@Override
			public void onSoundStart() {
				listener.onSoundStart();
			}
		});
	}

	public static void setOnSoundStopListener(final OASISKtplayListener.OnSoundStopListener listener) {
		if (!SdkState.isInitialized()) {
			return;
		}
		if (!KTPlay.isEnabled()) {
			return;
		}
		// Same wrapping as the sound-start listener, for the stop event.
		KTPlay.setOnSoundStopListener(new KTPlay.OnSoundStopListener() {
			@Override
			public void onSoundStop() {
				listener.onSoundStop();
			}
		});
	}

	public static void setStatusChangedListener(final OASISKtplayListener.OnStatusChangedListener listener) {
		if (!SdkState.isInitialized()) {
			return;
		}
		if (!KTPlay.isEnabled()) {
			return;
		}
		// Only stores the listener; it is called once registerStatusListener has installed the
		// KTPlay callback, and nothing is stored while the SDK is uninitialized or KTPlay is
		// disabled.
		statusListener = listener;
	}
}

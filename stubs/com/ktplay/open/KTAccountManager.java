/*
 * Stand-in for KTPlay's account manager: a game user logs in while KTPlay is started.
 */
package com.ktplay.open;

public class KTAccountManager {
    private static KTUser sUser;

    public interface KTGameUserLoginListener {
        void onLoginResult(boolean isSuccess, String errorMessage, KTUser user, KTError error);
    }

    public static void loginWithGameUser(String gameUserId, KTGameUserLoginListener listener) {
        if (KTPlay.isEnabled()) {
            sUser = new KTUser(gameUserId);
            listener.onLoginResult(true, null, sUser, null);
        } else {
            KTError error = new KTError("KTPlay is not started");
            listener.onLoginResult(false, error.description, null, error);
        }
    }

    public static boolean isLoggedIn() {
        return sUser != null;
    }

    public static void logout() {
        sUser = null;
    }
}

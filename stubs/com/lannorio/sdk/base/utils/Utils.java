/*
 * Stand-in for the publisher's SDK utilities: the app's resources by name, the network state,
 * messages and logging.
 */
package com.lannorio.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class Utils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static int getResourceId(String type, String name) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showMessage(Activity activity, String stringName) {
        Toast.makeText(activity, activity.getString(getResourceId("string", stringName)), Toast.LENGTH_LONG).show();
    }

    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }
}

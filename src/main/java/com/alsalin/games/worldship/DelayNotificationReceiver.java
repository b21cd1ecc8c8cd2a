/*
 * Posts a local notification when a scheduled broadcast arrives, unless the app named by the
 * package_name extra is on top of the foremost running task. The extras carry the notification id,
 * icon resource id, title and message as character sequences that are parsed here. The id serves
 * both as the PendingIntent request code and as the notification id, so a later broadcast with the
 * same id replaces the earlier notification.
 */
package com.alsalin.games.worldship;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class DelayNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The time shown on the notification is when the broadcast is received, not when it was
        // scheduled.
        long when = System.currentTimeMillis();
 
        Bundle bundle = intent.getExtras();
        // With no extras at all, nothing is posted.
        if (bundle != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningTasks(1) yields at most the foremost task, so only its top activity's
            // package is compared with package_name.
            List<ActivityManager.RunningTaskInfo> rs = am.getRunningTasks(1);
     
            if (rs.size() > 0 && rs.get(0).topActivity.getPackageName().equals(bundle.getCharSequence("package_name"))) {
                Log.e("testerr:", "app is running!");
                //notification will not notify to status bar when the app is running
            } else {
                // A missing id, icon, app_name or msg key makes getCharSequence return null and
                // toString throw, and a non-numeric id or icon throws NumberFormatException,
                // ending onReceive without a notification.
                int id = Integer.parseInt(bundle.getCharSequence("id").toString());
                int icon = Integer.parseInt(bundle.getCharSequence("icon").toString());
                String name = bundle.getCharSequence("app_name").toString();
                String msg = bundle.getCharSequence("msg").toString();
     
                Intent openintent = new Intent(context, Worldship.class);
                // Each notification id has its own request code, and tapping one opens Worldship.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, id, openintent, PendingIntent.FLAG_ONE_SHOT);

                Notification.Builder builder = new Notification.Builder(context);
                Notification baseNF;
                // From Jelly Bean on, build() is used; older versions use getNotification() and
                // also mark the notification as ongoing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    baseNF = builder.setAutoCancel(true).setContentTitle(name).setContentText(msg).
                            setContentIntent(pendingIntent).setSmallIcon(icon).setWhen(when).build();
                } else {
                    baseNF = builder.setAutoCancel(true).setContentTitle(name).setContentText(msg).
                            setContentIntent(pendingIntent).setSmallIcon(icon).setWhen(when).setOngoing(true).getNotification();
                }

                nm.notify(id, baseNF);
            }
        }
    }
}

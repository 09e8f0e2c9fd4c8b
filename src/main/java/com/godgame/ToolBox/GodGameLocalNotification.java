/*
 * Turns an alarm broadcast into a system notification titled with the app's label and showing the
 * intent's "msg" extra. Tapping it launches the game's launcher activity.
 */
package com.godgame.ToolBox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by the alarms that GSNotify sets: shows the alarm's message, which opens the game.
 */
public class GodGameLocalNotification extends BroadcastReceiver {
    private static final String CHANNEL_ID = "godgame_local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        String message = intent.getStringExtra("msg");
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later drop notifications that have no channel. Creating a channel
            // whose id already exists does not add a second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // PendingIntent.getActivity below uses request code 0 with FLAG_UPDATE_CURRENT, so every
        // notification shares one PendingIntent whose launch intent is refreshed each time.
        Intent game = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(appName)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, game, PendingIntent.FLAG_UPDATE_CURRENT));
        // The id comes from the message text, so a second alarm with the same text replaces the
        // first notification. A null message is hashed as "null".
        manager.notify(String.valueOf(message).hashCode(), builder.build());
    }
}

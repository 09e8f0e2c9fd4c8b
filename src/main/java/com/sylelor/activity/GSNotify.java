/*
 * Schedules local notifications with AlarmManager from JSON strings. Each alarm fires a broadcast
 * to GodGameLocalNotification that carries the message, image and sound extras. The singleton
 * holds a Context that onCreate sets and onDestroy clears. The static scheduling methods read that
 * Context and do nothing while it is null, so onCreate must run first. scheduleNotify counts
 * seconds from now on the elapsed-realtime clock, while scheduleFixNotify aims at a wall-clock
 * hour and minute. A missing or mistyped JSON field throws JSONException, which is printed, and
 * the rest of the method does not run.
 */
package com.sylelor.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.godgame.ToolBox.GodGameLocalNotification;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class GSNotify {
    /**
     * This is null before onCreate and after onDestroy, and the scheduling methods return early in
     * that case.
     */
    private Context mContext;

    public void onCreate(Context context) {
        mContext = context;
    }

    public void onDestroy() {
        mContext = null;
    }

    private GSNotify() {
    }

    private static GSNotify mGsNotify;

    /**
     * The instance is created on the first call and reused after that.
     */
    public static GSNotify getInstance() {
        if (mGsNotify == null) {
            mGsNotify = new GSNotify();
        }
        return mGsNotify;
    }

    public Context getContext() {
        return mContext;
    }

    public static void scheduleNotify(String str) {
        Context context = GSNotify.getInstance().getContext();
        if (context == null) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        try {
            JSONObject json = new JSONObject(str);
            Intent intent = new Intent(context, GodGameLocalNotification.class);
            intent.putExtra("msg", json.getString("msg"));
            intent.putExtra("background_img", json.getString("bg"));
            intent.putExtra("big_img", json.getString("big"));
            intent.putExtra("sound", json.getString("sound"));
            intent.putExtra("icon_img", json.getString("icon"));
            // The JSON id is the request code. A later call with the same id matches the same
            // PendingIntent, so FLAG_UPDATE_CURRENT refreshes its extras and the cancel below
            // drops the earlier alarm before the new one is set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    json.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
            // Both JSON times are in seconds and become milliseconds here, and an interval of zero
            // or less gives a one-shot alarm. For example, trigger 60 with interval 0 fires once
            // 60000 ms from now, while interval 3600 repeats about hourly.
            if (json.getLong("interval") * 1000 > 0) {
                // setInexactRepeating lets the system batch repeats, so later firings may drift
                // from the exact interval.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime()
                                + json.getLong("trigger") * 1000,
                        json.getLong("interval") * 1000, pendingIntent);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
                        .elapsedRealtime()
                        + json.getLong("trigger") * 1000, pendingIntent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void scheduleFixNotify(String str) {
        Context context = GSNotify.getInstance().getContext();
        if (context == null) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        try {
            JSONObject json = new JSONObject(str);
            Intent intent = new Intent(context, GodGameLocalNotification.class);
            intent.putExtra("msg", json.getString("msg"));
            intent.putExtra("background_img", json.getString("bg"));
            intent.putExtra("big_img", json.getString("big"));
            intent.putExtra("sound", json.getString("sound"));
            intent.putExtra("icon_img", json.getString("icon"));
            // The current seconds and milliseconds are kept. If hour:minute has already passed
            // today, the time moves to tomorrow.
            Calendar calendar = Calendar.getInstance();
            long now = System.currentTimeMillis();
            calendar.setTimeInMillis(now);
            calendar.set(Calendar.HOUR_OF_DAY, json.getInt("hour"));
            calendar.set(Calendar.MINUTE, json.getInt("minute"));
            // Example: at 14:30:12 with hour 9 and minute 0, the result is 09:00:12 today, which
            // is earlier than now, so it becomes 09:00:12 tomorrow.
            if (calendar.getTimeInMillis() < now) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    json.getInt("id"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
            if (json.getLong("interval") * 1000 > 0) {
                // Unlike scheduleNotify, this uses exact repeating on the RTC_WAKEUP wall clock,
                // starting from the computed calendar time.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        1000 * json.getLong("interval"), pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(), pendingIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

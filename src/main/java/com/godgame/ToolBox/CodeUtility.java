/*
 * Static helpers the game's activity calls for device facts and local notifications.
 * makeAlarmNotify hands a notification's JSON to GSNotify and records its "id" in the private
 * "CodeUtility" preferences, and removeAlarmNotify cancels alarms by those ids and drops them from
 * the record. Both methods read the id set with alarmIds and write it back whole, so the two must
 * run one after the other rather than at the same time.
 */
package com.godgame.ToolBox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.sylelor.activity.GSNotify;
import com.sylelor.activity.GameInstance;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeUtility {
    private static final String PREFS_NAME = "CodeUtility";
    private static final String KEY_ALARM_IDS = "alarm_ids";
    private static Vibrator sVibrator;

    public static void setVibrator(Vibrator vibrator) {
        sVibrator = vibrator;
    }

    public static String getAndroidID(Context context) {
        // Read from the system secure settings, so the value depends on the device rather than on
        // this app's storage.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Total memory in MB from /proc/meminfo, 0 when it can't be read.
     */
    public static long getTotalMemory_() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Every non-digit is removed and the kB figure is turned into MB, e.g.
                    // "MemTotal:  3951234 kB" gives 3951234 / 1024 = 3858.
                    return Long.parseLong(line.replaceAll("\\D", "")) / 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
        }
        // Also reached when the file has no MemTotal line.
        return 0;
    }

    /**
     * msg.obj is the game's notification JSON, which GSNotify.scheduleNotify takes. Its id is kept
     * so that LOCAL_PUSH_NOTIFICATION_REMOVEALL can cancel it.
     */
    public static void makeAlarmNotify(Context context, Message msg) {
        // The cast fails if the sender put anything other than a String in obj.
        String json = (String) msg.obj;
        // The alarm is scheduled before the id is parsed, so JSON without an int "id" is still
        // scheduled but never recorded, and REMOVEALL cannot cancel it.
        GSNotify.scheduleNotify(json);
        try {
            Set<String> ids = alarmIds(context);
            ids.add(String.valueOf(new JSONObject(json).getInt("id")));
            // commit writes synchronously, so the recorded set is on disk before this returns.
            prefs(context).edit().putStringSet(KEY_ALARM_IDS, ids).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * LOCAL_PUSH_NOTIFICATION_REMOVE cancels the id in msg.arg1; REMOVEALL cancels every kept id.
     */
    public static void removeAlarmNotify(Context context, Message msg) {
        Set<String> ids = alarmIds(context);
        // Any other message, in practice REMOVEALL, takes the branch that cancels every recorded
        // id.
        boolean one = msg.what == GameInstance.GodGameMessages.LOCAL_PUSH_NOTIFICATION_REMOVE.ordinal();
        // A single id is cancelled even if it was never recorded. The copy in the REMOVEALL branch
        // keeps the loop apart from ids, which removeAll changes afterwards. For example, arg1 7
        // cancels request code 7.
        Set<String> cancelled = one ? Collections.singleton(String.valueOf(msg.arg1)) : new HashSet<String>(ids);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String id : cancelled) {
            Intent intent = new Intent(context, GodGameLocalNotification.class);
            // cancel only matches an alarm whose PendingIntent has the same request code and an
            // equal intent, so the intent here must be built exactly as the scheduled one was.
            am.cancel(PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Removing ids that were not in the set does nothing, so the REMOVE branch leaves other
        // ids recorded.
        ids.removeAll(cancelled);
        prefs(context).edit().putStringSet(KEY_ALARM_IDS, ids).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Set<String> alarmIds(Context context) {
        // The set from getStringSet must not be modified, so callers get a new copy that they may
        // change and write back.
        return new HashSet<String>(prefs(context).getStringSet(KEY_ALARM_IDS, new HashSet<String>()));
    }

    public static void setViewLayerTypeHardwareAccelerated(View view, boolean accelerated) {
        // A null Paint keeps the view's default paint for the layer.
        view.setLayerType(accelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff", null when there is none.
     */
    public static String getWifiMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing interface or one without a hardware address both end in null.
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // %02x on a Byte adds 256 to negative values, so -1 prints as "ff", and the ":"
                // goes only between bytes.
                mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isPad(Context context) {
        // The size bits are SMALL 1, NORMAL 2, LARGE 3 and XLARGE 4, so both large and extra-large
        // screens count as a pad, and undefined 0 does not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

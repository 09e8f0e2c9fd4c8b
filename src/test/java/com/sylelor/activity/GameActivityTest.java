/*
 * Checks GameActivity's lifecycle work end to end under Robolectric: startup pings, the device
 * UUID, session reports on pause, resume and destroy, link delivery to the script, the login
 * funnel, local notifications and the rate-prompt answers. Requests are observed through
 * LocalServer, script calls through the bridge's log tag, and alarms and notifications through
 * Robolectric shadows. Messages to GameInstance are posted and only handled after the main looper
 * is idled.
 */
package com.sylelor.activity;

import static com.sylelor.Game.idle;
import static com.sylelor.Game.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.godgame.ToolBox.GodGameLocalNotification;
import com.sylelor.Game;
import com.sylelor.GSDeviceInfo;
import com.sylelor.LocalServer;
import com.sylelor.activity.GameInstance.GodGameMessages;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Every ping and the track request must carry the app's bundle ID and client version in this
     * form.
     */
    private static final String APP = "bundleID=com.sylelor.android.slots&client_ver=1.0.0";

    @Test
    public void startPingsDeviceAndAdIdServers() throws Exception {
        Game.start();

        // next() waits, so pings sent asynchronously during startup are still found.
        assertTrue(LocalServer.next("GET device.example/main/pregetdevice.php?").contains(APP));
        assertTrue(LocalServer.next("GET tracker.example/main/preget_adID.php?").contains(APP));
    }

    @Test
    public void messagePostedBeforeTheProcessorStillArrives() throws Exception {
        GameActivity activity = Game.start();

        // onCreate posts PURCHASE_GOOGLE_IAB_SETUP before it sets itself as the processor.
        assertNotNull(PurchaseIabHelper.getInstance(activity).getIabHelper());
    }

    @Test
    public void deviceUUIDIsMadeOnceAndReadByDeviceInfo() throws Exception {
        Game.start();
        String uuid = GameInstance.getSharedInstance().getDeviceUUID();

        // One UUID is made on first use and kept; later reads and GSDeviceInfo return the same
        // value.
        assertEquals(36, uuid.length());
        assertEquals(uuid, GameInstance.getSharedInstance().getDeviceUUID());
        assertEquals(uuid, GSDeviceInfo.getUUID());
    }

    @Test
    public void pauseAndResumeGoToTheSessionClientFirstThenToTheScript() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        Field isRunJS = GSJSNativeMethod.class.getDeclaredField("isRunJS");
        isRunJS.setAccessible(true);
        // GSJSNativeMethod's private static isRunJS is cleared through reflection before the
        // lifecycle calls.
        isRunJS.set(null, false);

        game.pause();
        idle();
        // A pause sends a session report with screen_name app_pause.
        String pause = Uri.decode(LocalServer.next("POST www.studio.example/sdk/session_data.php"));
        assertTrue(pause, pause.contains("\"screen_name\":\"app_pause\"") && pause.contains("\"event\":\"pause\""));

        game.resume();
        // The script hears about the resume through the bridge; logged() polls because this
        // arrives asynchronously.
        assertTrue(logged("Cocos2dxJavascriptJavaBridge", "SylelorSDK.onResume();"));

        game.pause().stop().destroy();
        // Destroying the activity sends the session's end report.
        assertTrue(Uri.decode(LocalServer.next("session_data.php")).contains("\"event\":\"end\""));
    }

    @Test
    public void linkReachesTheGameOnceItIsReady() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sylelor://open?room=7"));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(GameActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, link).setup();
        GSScheme.setSchemeReady();
        // Once the scheme is ready, the link's host, scheme and each query parameter go to the
        // script as one flat JSON object.
        assertTrue(logged("Cocos2dxJavascriptJavaBridge", "JSScheme.recieve('{\"host\":\"open\",\"scheme\":\"sylelor\",\"room\":\"7\"}');"));

        // A link that arrives as a new intent while paused is delivered after resume in the same
        // form.
        game.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sylelor://bonus?day=2"))).resume();
        assertTrue(logged("Cocos2dxJavascriptJavaBridge", "JSScheme.recieve('{\"host\":\"bonus\",\"scheme\":\"sylelor\",\"day\":\"2\"}');"));
    }

    @Test
    public void loginFunnelSendsLevelAndSuccess() throws Exception {
        Game.start();
        // arg1 3 and arg2 1 become login_flag=3 and login_success=1 in the track request.
        GameInstance.postMessage(GodGameMessages.LOGIN_FUNNEL.ordinal(), 3, 1, null);
        idle();

        String track = LocalServer.next("GET tracker.example/main/track.php?");
        assertTrue(track, track.contains(APP) && track.contains("&login_flag=3&login_success=1&"));
    }

    @Test
    public void localNotificationIsScheduledShownAndCancelled() throws Exception {
        GameActivity activity = Game.start();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Filled in with the id and repeat interval; id 4 is one-off (interval 0), and id 5
        // repeats every 3600 s.
        String notify = "{\"msg\":\"Free coins!\",\"bg\":\"\",\"big\":\"\",\"sound\":\"\",\"icon\":\"\",\"id\":%d,\"trigger\":60,\"interval\":%d}";
        GameInstance.postMessage(GodGameMessages.LOCAL_PUSH_NOTIFICATION_ADD.ordinal(), 0, 0, String.format(notify, 4, 0));
        GameInstance.postMessage(GodGameMessages.LOCAL_PUSH_NOTIFICATION_ADD.ordinal(), 0, 0, String.format(notify, 5, 3600));
        idle();
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Calling the receiver with the alarm's saved intent plays the alarm firing.
        new GodGameLocalNotification().onReceive(activity, fired);
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Free coins!", shadowOf(shown).getContentText());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // Tapping the notification opens GameActivity.
        assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());

        // Removing by id 4 cancels only that alarm, and remove-all cancels the rest.
        GameInstance.postMessage(GodGameMessages.LOCAL_PUSH_NOTIFICATION_REMOVE.ordinal(), 4, 0, null);
        idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
        GameInstance.postMessage(GodGameMessages.LOCAL_PUSH_NOTIFICATION_REMOVEALL.ordinal(), 0, 0, null);
        idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void notifyJsonWithoutTimesSetsNoAlarmAndFixedNotifyUsesTheClock() throws Exception {
        GameActivity activity = Game.start();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        // JSON with no trigger or times schedules nothing.
        GSNotify.scheduleNotify("{\"msg\":\"m\",\"bg\":\"\",\"big\":\"\",\"sound\":\"\",\"icon\":\"\",\"id\":1}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        GSNotify.scheduleFixNotify("{\"msg\":\"m\",\"bg\":\"\",\"big\":\"\",\"sound\":\"\",\"icon\":\"\",\"id\":2,\"hour\":0,\"minute\":0,\"interval\":86400}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() - 60000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // hour 0 and minute 0 with interval 86400 s give a repeating RTC_WAKEUP alarm every
        // 86,400,000 ms.
        assertEquals(86400000L, alarm.getIntervalMs());
    }

    @Test
    public void ratePromptAnswersAreKept() throws Exception {
        GameActivity activity = Game.start();
        SharedPreferences prefs = GameInstance.getSharedInstance().getSharedPreferences();

        // Each button is handled by the activity itself as the dialog's click listener; the dialog
        // argument is not used here.
        activity.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("DeclinedToRate", false));
        activity.onClick(null, DialogInterface.BUTTON_NEUTRAL);
        // The neutral answer keeps a reminder time and opens nothing.
        assertTrue(prefs.getLong("RateReminderRequestDate", 0) > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onClick(null, DialogInterface.BUTTON_POSITIVE);
        // The positive answer keeps a key with the version appended, "Rate1.0.0", and opens the
        // app's store page.
        assertTrue(prefs.getBoolean("Rate1.0.0", false));
        assertEquals("market://details?id=com.sylelor.android.slots", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(prefs.contains("Rate"));
    }
}

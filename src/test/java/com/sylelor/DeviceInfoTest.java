/*
 * Exercises GSDeviceInfo and GSAppsFlyer by calling their static methods by name through
 * Game.call, the way the game's native side invokes them, including private ones. Most cases start
 * GameActivity first, so the shared GameInstance, preferences and system services exist, and then
 * shape Robolectric shadows before reading the results. Locale and screen size are switched with
 * RuntimeEnvironment.setQualifiers, and the default time zone is changed and restored in a finally
 * block. Effects that go to third-party libraries are checked through what those libraries log
 * under their tags.
 */
package com.sylelor;

import static com.sylelor.Game.call;
import static com.sylelor.Game.idle;
import static com.sylelor.Game.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.godgame.ToolBox.Base64Coder;
import com.godgame.ToolBox.GodGameGCM;
import com.google.android.gcm.GCMRegistrar;
import com.sylelor.activity.GameActivity;
import com.sylelor.activity.GameInstance;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** GSDeviceInfo's and GSAppsFlyer's methods, called as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    /**
     * The method is looked up by name and argument count only, so the arguments must already have
     * the right runtime types.
     */
    private static Object device(String name, Object... args) throws Exception {
        return call(GSDeviceInfo.class, name, args);
    }

    @Test
    public void queriesDescribeTheGameAndTheDevice() throws Exception {
        GameActivity activity = Game.start();
        // Values are planted in Settings and the telephony shadow before the getters run, so
        // getAndroidID and getSimOperator are checked against known inputs.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator("46692");

        assertEquals("1.0.0", device("getGameVersion"));
        assertEquals("com.sylelor.android.slots", device("getBundleID"));
        assertEquals(GameInstance.getSharedInstance().getDeviceUUID(), device("getUUID"));
        // 36 is the length of a hyphenated UUID string: 32 hex digits and 4 hyphens.
        assertEquals(36, ((String) device("getAnotherUUID")).length());
        assertEquals(36, ((String) device("getSerialID")).length());
        assertEquals("AndroidPhone", device("getDevice"));
        // The xlarge screen qualifier switches getDevice from AndroidPhone to AndroidPad.
        RuntimeEnvironment.setQualifiers("xlarge");
        assertEquals("AndroidPad", device("getDevice"));
        // Three parts, none containing a space, joined by '+'.
        assertTrue(((String) device("getDeviceName")).matches("[^ ]+\\+[^ ]+\\+[^ ]+"));
        assertEquals(true, device("checkInternetConnection"));
        // Under Robolectric the app was not installed from a store, so all three install-source
        // checks come back negative or zero.
        assertEquals(false, device("getIsDownloadFromGooglePlay"));
        assertEquals(false, device("getEncIsDownloadFormSylelor"));
        assertEquals(0, device("getEncIsDownloadFromThirdStore"));
        assertEquals("android-1", device("getAndroidID"));
        assertEquals("46692", device("getSimOperator"));
        // With the stored UUID key removed, getUUID is called again; only that it returns without
        // throwing is checked.
        GameInstance.getSharedInstance().getSharedPreferences().edit().remove(GSDeviceInfo.SP_KEY_UUID).commit();
        device("getUUID");
        // Three input bytes fill one 24-bit group, so the output is four characters with no '='
        // padding, and the '+' shows the standard alphabet is used for value 62.
        assertEquals("Pz8+", Base64Coder.encodeString("??>"));
    }

    @Test
    public void chineseLocalesAreMainlandOrTaiwan() throws Exception {
        // Hong Kong Chinese is reported as zh_TW, and mainland Chinese as zh_CN.
        RuntimeEnvironment.setQualifiers("zh-rHK");
        assertEquals("zh_TW", device("getCountry"));
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("zh_CN", device("getCountry"));
    }

    @Test
    public void pushTokenIsKeptAfterRegistrationAndCutAfterTheSeparator() throws Exception {
        GameActivity activity = Game.start();
        // Starting the activity registers with GCM once, and the registration is logged under the
        // GCMRegistrar tag with the configured sender ID.
        assertTrue(log("GCMRegistrar").contains("register [YOUR_GCM_SENDER_ID]"));
        // Before any registration ID exists, the token is the empty string rather than null.
        assertEquals("", device("getPushNotifyToken"));

        // Only the part after the "|:" separator is returned: "project|:reg-1" gives "reg-1".
        GCMRegistrar.setRegistrationId(activity, "project|:reg-1");
        assertEquals("reg-1", device("getPushNotifyToken"));
        GodGameGCM.start(activity);
        // With an ID already registered, starting GCM again logs no second register line.
        assertEquals(1, log("GCMRegistrar").split("\n").length);
    }

    @Test
    public void encTokenComesFromTheInstallReferrer() throws Exception {
        GameActivity activity = Game.start();
        assertEquals("", GameInstance.getSharedInstance().getInstallReferrerEnc());
        // The broadcast is limited to the app's own package; the enc parameter of the referrer, 12
        // here, becomes the enc token.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName()).putExtra("referrer", "utm_source=ads&enc=12"));
        // Idling delivers the broadcast to the app's receiver before the values are read.
        idle();

        assertEquals("12", device("getEncToken"));
        assertEquals("12", GameInstance.getSharedInstance().getInstallReferrerEnc());
    }

    @Test
    public void timeZoneIsWholeHoursTowardZero() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Only whole hours of the raw offset are reported, truncated toward zero: +5:30 gives
            // 5.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("5", device("getTimeZoneRawZone"));
            // -3:30 gives -3, not -4, which shows truncation rather than flooring.
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            assertEquals("-3", device("getTimeZoneRawZone"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void macAddressIsTheWifiOne() throws Exception {
        GameActivity activity = Game.start();
        WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);
        // The MAC address is read from the Wi-Fi connection info on the application context's
        // WifiManager.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("12:34:56:78:9a:bc");
        assertEquals("12:34:56:78:9a:bc", device("getMacAddress"));
    }

    @Test
    public void webViewWithTheKnownFaultAsksForAnUpdate() throws Exception {
        GameActivity activity = Game.start();
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        // With a current WebView version, no dialog is shown.
        ShadowWebView.setCurrentWebViewPackage(webView);
        GSDeviceInfo.chectWebViewInfo();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With this older version, chectWebViewInfo shows a dialog asking for a WebView update.
        webView.versionName = "53.0.2785.124";
        GSDeviceInfo.chectWebViewInfo();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.godgame.ToolBox.R.string.godgame_game_update_android_system_webview), shadowOf(update).getMessage());
        assertEquals("Update manually", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.google.android.webview", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedGamesAreOneCharacterEach() throws Exception {
        GameActivity activity = Game.start();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.sylelor.android.poker";
        shadowOf(activity.getPackageManager()).installPackage(other);

        // The (Object) cast passes the array as a single argument instead of spreading it as
        // varargs. Each package name becomes '1' if installed, otherwise '0', in order: "com.a" 0,
        // poker 1, "com.b" 0 gives "010".
        assertEquals("010", device("getInstalledGamesfaGames", (Object) new String[] {"com.a", "com.sylelor.android.poker", "com.b"}));
    }

    @Test
    public void appsFlyerGetsTheSenderIdTheUserAndTheEvents() throws Exception {
        Game.start();
        // Starts GSAppsFlyer with a dev key and an empty second argument; the checks below read
        // the calls that reach AppsFlyerLib from its log.
        call(GSAppsFlyer.class, "start", "dev-key", "");
        // The parallel key and value arrays become one map, so {"level"} and {"5"} are logged as
        // {level=5}.
        call(GSAppsFlyer.class, "logEvent", "level_up", new String[] {"level"}, new String[] {"5"});
        // The game calls from its GL thread, so the purchase runs later on the UI thread.
        Thread gl = new Thread(() -> {
            try {
                call(GSAppsFlyer.class, "logEventPurchase", "{\"value\":\"\"}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        gl.start();
        // join() makes the off-thread purchase call complete before the main-thread one; idle()
        // then runs what both posted to the main looper.
        gl.join();
        call(GSAppsFlyer.class, "logEventPurchase", "{\"value\":\"4.99\",\"currency\":\"USD\"}");
        idle();

        String tracked = log("AppsFlyerLib");
        assertTrue(tracked, tracked.contains("setGCMProjectNumber YOUR_GCM_SENDER_ID\n"));
        assertTrue(tracked.contains("setCustomerUserId " + GSDeviceInfo.getUUID() + "\n"));
        assertTrue(tracked.contains("init dev-key\n") && tracked.contains("startTracking dev-key\n"));
        assertTrue(tracked.contains("trackEvent level_up {level=5}\n"));
        assertTrue(tracked.contains("af_revenue=4.99") && tracked.contains("af_currency=USD"));
        // Neither purchase adds a content id to the tracked event.
        assertFalse(tracked.contains("af_content_id"));
    }
}

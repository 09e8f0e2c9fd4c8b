/*
 * Exercises the static entry points the game's script and native side call: messages to the
 * JavaScript bridge, localized-string lookup, the funnel tracker and the session data client.
 * Outcomes are read from what reaches the bridge's log tag and from the requests kept by
 * LocalServer. Bridge messages are queued until the main looper runs, so each check idles before
 * it reads.
 */
package com.sylelor;

import static com.sylelor.Game.idle;
import static com.sylelor.Game.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.sylelor.activity.GSJSNativeMethod;
import com.sylelor.sdk.GSDataClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The static calls that the game makes. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /**
     * Log tag under which every string evaluated by the JavaScript bridge appears.
     */
    private static final String BRIDGE = "Cocos2dxJavascriptJavaBridge";

    @Test
    public void scriptMessagesRunOnTheGLThread() throws Exception {
        Game.start();
        idle();
        // Idling and then clearing the log leaves out bridge output from startup, so only the four
        // posts below are compared.
        ShadowLog.clear();
        GSJSNativeMethod.postNotificationMessage("NotifyA");
        GSJSNativeMethod.postNotificationMessageWithValue("NotifyB", "7'");
        GSJSNativeMethod.postSylelorSDKWithValue("setUser", "u\n1");
        GSJSNativeMethod.postSchemeWithValue("recieve", "it's\\");
        // Posting only queues the scripts; none runs before the next idle.
        assertFalse(log(BRIDGE).contains("NotifyA"));

        idle();
        // Values are quoted for a single-quoted JS string: ' becomes \', a newline becomes \n and
        // \ becomes \\, so "it's\" is sent as 'it\'s\\'.
        assertEquals("evalString JSDataProcess.notifyMessage('NotifyA','');\n"
                + "evalString JSDataProcess.notifyMessage('NotifyB','7\\'');\n"
                + "evalString SylelorSDK.setUser('u\\n1');\n"
                + "evalString JSScheme.recieve('it\\'s\\\\');\n", log(BRIDGE));
    }

    @Test
    public void localizedStringIsTheDefaultWhileTheNativeSideIsOff() throws Exception {
        // Without the native side running, the given default is returned and no native call is
        // made.
        assertEquals("Play", GSNativeMethod.getSafeNativeLocalizedString("play", "Play"));
        assertEquals("", Game.nativeCalls());
    }

    @Test
    public void funnelPostsEachNodeOnceAtSessionEndAndAgainAtTheNextStart() throws Exception {
        Context context = Game.start();
        GSFunnel.onStartSession(context, "machine-1");
        GSFunnel.setUserId("player-9");
        long before = System.currentTimeMillis() / 1000;
        // The node's time is recorded in seconds between these two clock reads.
        GSFunnel.logEvent(5);
        long after = System.currentTimeMillis() / 1000;
        // Waiting over a second moves the second logEvent(5) into a later second, so a time taken
        // from it would not fall within the bounds checked below.
        Thread.sleep(1100);
        GSFunnel.logEvent(5);
        GSFunnel.onEndSession(context, "machine-1");

        String end = LocalServer.next("POST www.studio.example/strike/strike_funnel.php?rand=");
        // The pattern is anchored at the end, so node 5 must be the only node and hold a single
        // timestamp.
        Matcher node = Pattern.compile("machineID=machine-1&userID=player-9&mem=0&bundleID=com.sylelor.android.slots"
                + "&version=1.0.0&node=\\{\"5\":(\\d+)\\}$").matcher(end);
        assertTrue(end, node.find());
        long first = Long.parseLong(node.group(1));
        assertTrue(before <= first && first <= after);
        GSFunnel.onStartSession(context, "machine-1");
        // A new session sends the same node again with the first timestamp unchanged.
        assertTrue(LocalServer.next("strike_funnel.php").endsWith("&node={\"5\":" + first + "}"));
    }

    @Test
    public void sessionClientLogsItsReportsInDebugModeAndStopsAfterDestroy() throws Exception {
        GSDataClient.onCreate(Game.start(), "key-1", "key-2");
        GSDataClient.setDebugMode(true);
        GSDataClient.onResume("{\"screen_name\":\"lobby\"}");
        String report = log("GSDataClient");
        // In debug mode, the report, with the game's params plus the added fields, is logged
        // before it is sent.
        assertTrue(report, report.contains("\"screen_name\":\"lobby\",\"event\":\"resume\",\"uuid\":\"key-1\",\"uuid2\":\"key-2\""));
        // The body is a URL-encoded form field, so it is decoded before the JSON is matched.
        assertTrue(Uri.decode(LocalServer.next("session_data.php")).contains("\"screen_name\":\"lobby\""));

        GSDataClient.onDestroy();
        // After onDestroy, this pause is dropped before logging or sending, while the end report
        // still reaches the server.
        GSDataClient.onPause("{}");
        GSDataClient.setDebugMode(false);
        assertTrue(Uri.decode(LocalServer.next("session_data.php")).contains("\"event\":\"end\""));
        assertFalse(log("GSDataClient").contains("\"event\":\"pause\""));
    }
}

/*
 * Runs the whole GameActivity lifecycle once under Robolectric and prints every log line, so the
 * app's behaviour can be watched from the command line. A local HTTP server is started first, but
 * if it cannot bind, the run goes on and the app's requests simply fail. An optional "uri" system
 * property turns the launch into a link launch. Between resume and destroy, the main looper is
 * idled repeatedly so that posted work and network callbacks get to run.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sylelor.LocalServer;
import com.sylelor.activity.GSScheme;
import com.sylelor.activity.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts GameActivity under Robolectric and prints its log, from create to destroy:
 * mvn -q test -Dtest=Start [-Duri=sylelor://open?room=7]
 * The requests to the code's hosts reach a server on 127.0.0.1:80 (as root) and are logged.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Sends all Log output to stdout, which is what makes the run's log visible.
        ShadowLog.stream = System.out;
        try {
            // Binding port 80 can fail without privileges; the exception is only reported, so the
            // run still shows the app's own logging.
            LocalServer.start();
        } catch (Exception e) {
            System.out.println("No server on 127.0.0.1:80, requests will fail: " + e);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (System.getProperty("uri") != null) {
            // With -Duri set, the activity starts from a VIEW intent, as it would when a link is
            // opened.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("uri")));
        }
        System.out.println("== create, start, resume: " + intent);
        // setup() drives create, start and resume in one call.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        System.out.println("== the game is ready for links: GSScheme.setSchemeReady()");
        // Links are handed to the script only once this flag is set, so a link launch shows its
        // delivery here.
        GSScheme.setSchemeReady();
        // About two seconds of idling in 100 ms steps, which lets work posted to the main looper
        // and async HTTP callbacks finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== pause, stop, destroy");
        game.pause().stop().destroy();
        // The final idle and half-second sleep give the requests that shutdown starts, such as the
        // session end report, time to reach the server before the JVM exits.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
    }
}

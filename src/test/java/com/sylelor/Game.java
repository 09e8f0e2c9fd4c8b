/*
 * Shared helpers for these Robolectric cases: start the game with the local HTTP server running,
 * run pending main-looper work, read log output by tag, and call static methods by name, as the
 * game's native side does. Many app effects are posted to the main looper, so reads such as
 * nativeCalls and logged idle it first; logged also polls, because HTTP callbacks arrive from
 * other threads.
 */
package com.sylelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylelor.activity.GameActivity;

import java.io.IOException;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Plays the launcher's and the game's part in the tests. */
public final class Game {
    /** Starts GameActivity as the launcher does, with LocalServer answering its requests. */
    public static GameActivity start() throws IOException {
        // Runs before the activity is built, so requests sent during startup are kept; it also
        // drops requests kept by earlier cases.
        LocalServer.start();
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Runs what waits on the main looper, which is also the stand-in engine's GL thread. */
    public static void idle() {
        // Runs only what is already due on the main looper; work that other threads post later
        // needs another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages logged so far under tag, a line each. */
    public static String log(String tag) {
        StringBuilder text = new StringBuilder();
        // Each message becomes one line, so callers can match a whole line by including the
        // trailing "\n".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** Whether part is logged under tag within 10 s, running the main looper meanwhile. */
    public static boolean logged(String tag, String part) throws InterruptedException {
        // Every 20 ms for up to 10 s: idle the looper, then search the whole log for the tag
        // again.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (log(tag).contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** What the game's native side received so far. */
    public static String nativeCalls() {
        // Idling first delivers notifications that are still queued, so none are missed.
        idle();
        return log("GameNative");
    }

    /** Calls a static method, private ones too, as the game calls them. */
    public static Object call(Class<?> owner, String name, Object... args) throws Exception {
        // The first declared method with a matching name and argument count wins, so overloads
        // with the same count are told apart only by the order reflection returns.
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // The null receiver means only static methods can be called this way.
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}

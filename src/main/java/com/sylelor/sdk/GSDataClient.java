/*
 * Sends the game's session events to the data server: onCreate keeps the application context and
 * the two device keys, onResume and onPause post a report built from the game's JSON params, and
 * onDestroy posts a final "end" report and then clears the context. Every report runs through
 * report(), which does nothing while the context is null, so events before onCreate or after
 * onDestroy are dropped silently. Each post is fire-and-forget on a fresh async client, and its
 * response or failure is ignored.
 */
package com.sylelor.sdk;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's session-data client: posts each session event, with the params JSON the game gives,
 * to the data server. A failed post is dropped.
 */
public class GSDataClient {
    private static final String TAG = "GSDataClient";
    private static final String DATA_URL = "http://www.studio.example/sdk/session_data.php";
    /**
     * Shared by every report; when true, each report's JSON is logged at debug level before it is
     * posted.
     */
    private static boolean sDebugMode;
    /**
     * Only the application context is kept, so no activity outlives its own lifecycle here; null
     * means "not started" or "already ended".
     */
    private static Context sContext;
    private static String sDeviceKey;
    private static String sDeviceKey2;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void onCreate(Context context, String deviceKey, String deviceKey2) {
        sContext = context.getApplicationContext();
        sDeviceKey = deviceKey;
        sDeviceKey2 = deviceKey2;
    }

    public static void onResume(String params) {
        report("resume", params);
    }

    public static void onPause(String params) {
        report("pause", params);
    }

    /**
     * Reports the end of the session; later events are not sent.
     */
    public static void onDestroy() {
        // Empty params take the length-zero branch in report(), so the end report carries only the
        // added fields.
        report("end", "");
        // Cleared after the end report is built, because report() checks this field first.
        sContext = null;
    }

    private static void report(String event, String params) {
        if (sContext == null) {
            return;
        }
        try {
            // The game's params are the base object, and the put calls below overwrite keys with
            // the same name: params {"event":"x"} are sent with "event":"resume".
            JSONObject report = params.length() > 0 ? new JSONObject(params) : new JSONObject();
            report.put("event", event)
                    .put("uuid", sDeviceKey)
                    .put("uuid2", sDeviceKey2)
                    .put("bundleID", sContext.getPackageName())
                    .put("time", System.currentTimeMillis() / 1000);
            if (sDebugMode) {
                Log.d(TAG, report.toString());
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(8000);
            // The whole report travels as one form field named "data"; the empty handler discards
            // both success and failure.
            client.post(DATA_URL, new RequestParams("data", report.toString()), new AsyncHttpResponseHandler() {});
        } catch (JSONException e) {
            // A params string that is not valid JSON ends here, so nothing is sent for that event.
            Log.w(TAG, "params are not JSON: " + params);
        }
    }
}

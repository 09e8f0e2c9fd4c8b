/*
 * Turns a deep-link Intent's URI into JSON and sends it to JSScheme.recieve through
 * GSJSNativeMethod. Until setSchemeReady is called, onResume only stores the latest intent in the
 * singleton. setSchemeReady then sets the static flag once and parses that stored intent. After
 * that, each onResume intent is parsed at once.
 */
package com.sylelor.activity;

import android.content.Intent;
import android.net.Uri;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GSScheme {

    private static boolean sSchemeReady = false;
    private static GSScheme sGsScheme;
    /**
     * Holds the newest intent seen before readiness. Each early onResume overwrites it, so only
     * the last one is parsed.
     */
    private Intent mTmpIntent;

    private GSScheme() {

    }

    public Intent getIntent() {
        return mTmpIntent;
    }

    public static GSScheme getInstance() {
        if (sGsScheme == null) {
            sGsScheme = new GSScheme();
        }
        return sGsScheme;
    }

    public void onResume(Intent intent) {
        if (sSchemeReady) {
            parseIntent(intent);
        } else {
            mTmpIntent = intent;
        }
    }

    private void parseIntent(Intent intent) {
        JSONObject json = new JSONObject();
        if (intent == null) {
            return;
        }
        Uri receivedUri = intent.getData();
        if (receivedUri == null) {
            return;
        }
        String host = receivedUri.getHost();
        String scheme = receivedUri.getScheme();
        try {
            json.put("host", host);
            json.put("scheme", scheme);
            Set<String> paramNames = receivedUri.getQueryParameterNames();
            for (String s : paramNames) {
                json.put(s, receivedUri.getQueryParameter(s));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GSJSNativeMethod.postSchemeWithValue("recieve", json.toString());
    }

    public static void setSchemeReady() {
        if (sSchemeReady) {
            return;
        }
        sSchemeReady = true;
        // The stored intent is null if no onResume came first, and parseIntent then returns
        // without sending anything.
        GSScheme.getInstance().parseIntent(
                GSScheme.getInstance().getIntent());
    }

}

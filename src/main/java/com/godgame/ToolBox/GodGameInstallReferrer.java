/*
 * A broadcast receiver stores the referrer query string in its own private preferences, and
 * getInstallReferrerValues later splits that stored string into name and value pairs.
 */
package com.godgame.ToolBox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the referrer of Play's INSTALL_REFERRER broadcast, a query such as "enc=12&utm_source=x".
 */
public class GodGameInstallReferrer extends BroadcastReceiver {
    private static final String PREFS_NAME = "GodGameInstallReferrer";
    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A broadcast without the extra leaves an earlier stored referrer as it was, and a new one
        // overwrites it.
        if (referrer != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).commit();
        }
    }

    /**
     * The kept referrer's values by name, empty until a referrer has arrived.
     */
    public static Map<String, String> getInstallReferrerValues(Context context) {
        String referrer = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_REFERRER, "");
        // The "referrer:/?" prefix makes a hierarchical URI, which Uri needs before it will list
        // query names. The stored "" gives a query with no names and so an empty map.
        Uri query = Uri.parse("referrer:/?" + referrer);
        Map<String, String> values = new HashMap<String, String>();
        for (String name : query.getQueryParameterNames()) {
            // getQueryParameter decodes the value and returns only the first one for a repeated
            // name. For example, "enc=12&utm_source=x" gives enc to 12 and utm_source to x.
            values.put(name, query.getQueryParameter(name));
        }
        return values;
    }
}

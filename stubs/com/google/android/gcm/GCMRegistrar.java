/*
 * Stand-in for the GCM push client (an outside push service, not rebuilt here): register only logs
 * the sender ids, and there is no registration id until the push service's answer is stored with
 * setRegistrationId.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Arrays;

public final class GCMRegistrar {
    private static final String PREFS_NAME = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    public static void register(Context context, String... senderIds) {
        Log.i("GCMRegistrar", "register " + Arrays.toString(senderIds));
    }

    public static String getRegistrationId(Context context) {
        // Kept across app updates here; the GCM library clears it on a version change and returns
        // empty.
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

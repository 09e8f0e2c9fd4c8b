/*
 * Starts push registration once per install.
 */
package com.godgame.ToolBox;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Push registration: registers with the sender ids of _godgame_gcm_senderids_res_key_ until a
 * registration id is kept.
 */
public class GodGameGCM {
    public static void start(Context context) {
        // getRegistrationId gives an empty string while no id is stored, so a registered device
        // does not register again.
        if (GCMRegistrar.getRegistrationId(context).length() == 0) {
            GCMRegistrar.register(context, context.getResources().getStringArray(R.array._godgame_gcm_senderids_res_key_));
        }
    }
}

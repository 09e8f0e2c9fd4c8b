/*
 * Stand-in for the Facebook SDK's app invite dialog: it starts the activity ACTION_APP_INVITE with
 * the app link, in place of Facebook's own.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String ACTION_APP_INVITE = "com.facebook.stand_in.APP_INVITE";
    public static final String EXTRA_APPLINK_URL = "applink_url";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        activity.startActivity(new Intent(ACTION_APP_INVITE).putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl()));
    }
}

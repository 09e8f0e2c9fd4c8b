/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): initialising only logs. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}

/*
 * Stand-in for the AppsFlyer attribution SDK (an outside tracking service, not rebuilt here): it
 * logs what it is given under the tag "AppsFlyerLib" and sends nothing.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib sInstance;

    public static AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void setGCMProjectNumber(String projectNumber) {
        Log.i(TAG, "setGCMProjectNumber " + projectNumber);
    }

    public void sendDeepLinkData(Activity activity) {
        Log.i(TAG, "sendDeepLinkData " + activity.getIntent());
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void setAndroidIdData(String androidId) {
        Log.i(TAG, "setAndroidIdData " + androidId);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    /**
     * The listener is ignored, so no conversion or attribution callback ever fires, unlike the
     * SDK, which reports install data to it.
     */
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}

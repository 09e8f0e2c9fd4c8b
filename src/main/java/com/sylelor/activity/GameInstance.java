/*
 * A single shared instance that carries the game's messages and app data. postMessage turns an id,
 * two ints and an object into a Message on a main-looper handler, which forwards it to whichever
 * processor the activity set, and onDestroy clears both the queue and the processor. The instance
 * also keeps the application context that its other methods use for preferences, package data, the
 * device UUID and the install referrer's "enc" value, so setApplicationContext or setContext must
 * run before those methods.
 */
package com.sylelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.godgame.ToolBox.Base64Coder;
import com.godgame.ToolBox.GodGameInstallReferrer;
import com.sylelor.GSDeviceInfo;
import com.sylelor.GSGameInstance;

import java.util.UUID;

/**
 * The game's shared instance: hands the game's messages to the activity on the main looper, and
 * keeps the device id and the install data that the game's requests send.
 */
public class GameInstance {
    /**
     * Message ids are these ordinals, so adding or moving a constant changes every id after it.
     */
    public enum GodGameMessages {
        PURCHASE_GOOGLE_IAB_SETUP,
        PURCHASE_GOOGLE_IAB_RESULT,
        PURCHASE_GOOGLE_IAB_START,
        PURCHASE_GOOGLE_IAB_CONSUME,
        PURCHASE_MEASY_RESULT,
        PURCHASE_JSCMD_BROWSER,
        PURCHASE_JSCMD_SMSAPP,
        PURCHASE_JSCMD_AUTO_FETSMS,
        PURCHASE_JSCMD_MEASY,
        PURCHASE_JSCMD_DEL_PURCHASE,
        PURCHASE_JSCMD_WEB_PURCHASE_RESULT,
        PURCHASE_JSCMD_GO_PLAY,
        PURCHASE_JSCMD_REQUEST_DRT,
        PURCHASE_JSCMD_SET_MONEY,
        PURCHASE_CLOSE_POPWINDOW,
        PURCHASE_OPEN_TEACHWINDOW,
        PURCHASE_SKUDETAIL_REQUEST,
        PURCHASE_PROGRESS_SHOW,
        LOGIN_FUNNEL,
        LOCAL_PUSH_NOTIFICATION_ADD,
        LOCAL_PUSH_NOTIFICATION_REMOVE,
        LOCAL_PUSH_NOTIFICATION_REMOVEALL,
        OPEN_THE_MESSAGES_APPLICATION;

        /**
         * Message ids are ordinals, as GSPermissionEnum's request codes are.
         */
        public static GodGameMessages valueOf(int what) {
            // Unlike GSPurchaseSDKEnum.valueOf, an id out of range throws
            // ArrayIndexOutOfBoundsException.
            return values()[what];
        }
    }

    /**
     * Manufacturer and model, URL-encoded, e.g. "Acme%20X1".
     */
    public static final String DeviceInfo = Uri.encode(Build.MANUFACTURER + " " + Build.MODEL);

    private static GameInstance sSharedInstance;
    private Context mContext;
    private Handler.Callback mMessageProcessor;
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false when no processor is set tells Handler that the message went
            // unhandled.
            return mMessageProcessor != null && mMessageProcessor.handleMessage(msg);
        }
    });

    public static GameInstance getSharedInstance() {
        if (sSharedInstance == null) {
            sSharedInstance = new GameInstance();
        }
        return sSharedInstance;
    }

    /**
     * Messages posted before a processor is set wait in the main looper's queue for it.
     */
    public static void postMessage(int what, int arg1, int arg2, Object obj) {
        // Can be called from any thread, since the message is always handled on the main looper.
        getSharedInstance().getHandler().obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void setApplicationContext(Context context) {
        // Keeps the application context rather than the caller's, so the shared instance outlives
        // any single activity.
        mContext = context.getApplicationContext();
    }

    public void setContext(Context context) {
        setApplicationContext(context);
    }

    public void setMessageProcessor(Handler.Callback processor) {
        mMessageProcessor = processor;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void runOnGLThread(Runnable action) {
        GSGameInstance.getSharedInstance().runOnGLThread(action);
    }

    public SharedPreferences getSharedPreferences() {
        // Preferences named after the package, which getDeviceUUID also uses.
        return mContext.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Made on first use and kept where GSDeviceInfo.getUUID reads it: the preferences named by the
     * package, key SP_KEY_UUID, in Base64Coder's alternate map.
     */
    public String getDeviceUUID() {
        SharedPreferences sp = getSharedPreferences();
        // The stored value is written and read in the alternate map. Because the map is shared,
        // the finally block puts the default back even when decoding throws.
        Base64Coder.setMapType(true);
        String stored = sp.getString(GSDeviceInfo.SP_KEY_UUID, null);
        if (stored == null) {
            // A random UUID string has 36 characters, so its Base64 form is 48 characters with no
            // padding.
            stored = Base64Coder.encodeString(UUID.randomUUID().toString());
            sp.edit().putString(GSDeviceInfo.SP_KEY_UUID, stored).commit();
        }
        try {
            // The caller gets the plain UUID string, not the coded form that was stored.
            return Base64Coder.decodeString(stored);
        } finally {
            Base64Coder.setMapType(false);
        }
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    public String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package lookup fails.
            return "";
        }
    }

    /**
     * The "enc" value of the install referrer, "" when there is none.
     */
    public String getInstallReferrerEnc() {
        // Reads the referrer stored by GodGameInstallReferrer's receiver, so an install without
        // one gives "".
        String enc = GodGameInstallReferrer.getInstallReferrerValues(mContext).get("enc");
        return enc == null ? "" : enc;
    }

    /**
     * Drops the activity's processor and the messages still waiting for it.
     */
    public void onDestroy() {
        // Passing null removes every pending message and callback. Messages posted after this
        // still arrive, but with no processor they go unhandled.
        mHandler.removeCallbacksAndMessages(null);
        mMessageProcessor = null;
    }
}

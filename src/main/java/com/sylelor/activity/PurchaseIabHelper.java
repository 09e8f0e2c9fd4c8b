/*
 * Holds the single Google Play billing helper and turns each purchase outcome into a message to
 * the game.
 */
package com.sylelor.activity;

import android.content.Context;

import com.godgame.purchaseV3.GodGameIabHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game's Google Play billing helper. Each purchase outcome comes back to the game as
 * PURCHASE_GOOGLE_IAB_RESULT, with {"response", "purchaseData", "signature"} in msg.obj.
 */
public class PurchaseIabHelper {
    /** GameActivity hands the activity results of this request code to the helper. */
    public static final int REQUEST_CODE = 53551106;
    /** The app's license key from the Play Console (base64 X.509 RSA public key). */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Built with the context of the first getInstance call, and later contexts are ignored until
     * release.
     */
    private static PurchaseIabHelper sInstance;
    private final Context mContext;
    private GodGameIabHelper mIabHelper;

    private PurchaseIabHelper(Context context) {
        mContext = context;
    }

    public static PurchaseIabHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PurchaseIabHelper(context);
        }
        return sInstance;
    }

    /**
     * Null before setup.
     */
    public GodGameIabHelper getIabHelper() {
        return mIabHelper;
    }

    public void setup() {
        // Each call makes a new helper and binds again.
        mIabHelper = new GodGameIabHelper(mContext, BASE64_PUBLIC_KEY, REQUEST_CODE, new GodGameIabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(int response, String purchaseData, String signature) {
                JSONObject result = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so a failed purchase
                    // yields just {"response":1} for a cancel, without data or signature.
                    result.put("response", response).put("purchaseData", purchaseData).put("signature", signature);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The response is also passed in arg1, so a handler can branch on it without
                // parsing the JSON.
                GameInstance.postMessage(GameInstance.GodGameMessages.PURCHASE_GOOGLE_IAB_RESULT.ordinal(), response, 0, result.toString());
            }
        });
        // Binding finishes later, and purchases made before then report BILLING_UNAVAILABLE.
        mIabHelper.startSetup();
    }

    /**
     * Unbinds billing; the next getInstance starts anew.
     */
    public void release() {
        if (mIabHelper != null) {
            mIabHelper.dispose();
        }
        // The old helper's listener may still post results that were already queued.
        sInstance = null;
    }
}

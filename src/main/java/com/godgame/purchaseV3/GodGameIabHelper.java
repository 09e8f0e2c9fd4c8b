package com.godgame.purchaseV3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (version 3) through the Play Store's billing service. Each purchase
 * outcome goes to the listener; a purchase whose signature does not verify against the app's
 * public key is reported as IABHELPER_VERIFICATION_FAILED, without its data.
 */
public class GodGameIabHelper {
    /**
     * Response codes as the Play billing service returns them. IABHELPER_VERIFICATION_FAILED is
     * this helper's own code, negative and so apart from Play's.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    private static final String TAG = "GodGameIabHelper";
    /**
     * Sent with every service call, and setup accepts the service only if it supports this version
     * for "inapp" items.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int response, String purchaseData, String signature);
    }

    private final Context mContext;
    private final String mBase64PublicKey;
    private final int mRequestCode;
    private final OnIabPurchaseFinishedListener mListener;
    /**
     * Set only after isBillingSupported answered OK and cleared on disconnect or dispose. Every
     * public call treats null as billing unavailable.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConnection;

    public GodGameIabHelper(Context context, String base64PublicKey, int requestCode, OnIabPurchaseFinishedListener listener) {
        mContext = context;
        mBase64PublicKey = base64PublicKey;
        mRequestCode = requestCode;
        mListener = listener;
    }

    /**
     * Binds the Play Store's billing service. Without it, billing stays unavailable.
     */
    public void startSetup() {
        // The package makes the intent explicit, which bindService requires on current Android
        // versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            Log.w(TAG, "setup: billing unavailable, no Play billing service");
            // Returning here leaves mServiceConnection null, so dispose has nothing to unbind.
            return;
        }
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Binding is asynchronous, so purchases or queries made before this callback
                    // see mService null and get BILLING_UNAVAILABLE or null.
                    if (service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP) == BILLING_RESPONSE_RESULT_OK) {
                        mService = service;
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "setup failed", e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        mContext.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void launchPurchaseFlow(Activity activity, String sku) {
        if (mService == null) {
            mListener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null, null);
            return;
        }
        try {
            // The empty string is the developer payload, so purchases carry none.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                mListener.onIabPurchaseFinished(response, null, null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Play's result reaches the activity's onActivityResult with mRequestCode, which has
            // to be passed to handleActivityResult for the listener to hear of it.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), mRequestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            mListener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_ERROR, null, null);
        }
    }

    /**
     * Takes only the results of this helper's request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) {
            return false;
        }
        // A missing RESPONSE_CODE extra counts as OK, while missing data counts as an error.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // The order matters: an OK response with a non-OK result code, e.g. the user backing out,
        // is reported as USER_CANCELED before any signature check. Only a completed result is
        // verified.
        if (response == BILLING_RESPONSE_RESULT_OK && resultCode != Activity.RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        } else if (response == BILLING_RESPONSE_RESULT_OK && !verifyPurchase(purchaseData, signature)) {
            response = IABHELPER_VERIFICATION_FAILED;
        }
        // Purchase data and signature reach the listener only for a verified OK outcome, and every
        // failure gets nulls.
        if (response == BILLING_RESPONSE_RESULT_OK) {
            mListener.onIabPurchaseFinished(response, purchaseData, signature);
        } else {
            mListener.onIabPurchaseFinished(response, null, null);
        }
        return true;
    }

    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // The key is decoded on every call. A bad key, a null purchase or a null signature
            // throws and is caught below, so each of these counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mBase64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes());
            // The signature must match the purchase bytes exactly as Play sent them, or verify
            // returns false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "purchase signature not verified: " + e);
            return false;
        }
    }

    /**
     * Returns Play's response code, e.g. 0 when the item was consumed. It is a synchronous binder
     * call, which is why PurchaseLayout runs it on a worker thread.
     */
    public int consume(String purchaseToken) {
        try {
            return mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                    : mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchaseToken);
        } catch (RemoteException e) {
            return BILLING_RESPONSE_RESULT_ERROR;
        }
    }

    /**
     * The details (JSON texts) of the given product ids, null when billing can't answer.
     */
    public ArrayList<String> querySkuDetails(ArrayList<String> skus) {
        if (mService == null) {
            return null;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            // Each element of DETAILS_LIST is one product's details as JSON text, and any non-OK
            // code becomes null just like a missing service.
            return details.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK ? details.getStringArrayList("DETAILS_LIST") : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * Unbinds only when startSetup bound the service. A second call just clears mService again.
     */
    public void dispose() {
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        mService = null;
    }
}

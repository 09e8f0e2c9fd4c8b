/*
 * Starts an airtime purchase through the Mimopay SDK and reports the outcome to native code.
 * onExcute stores the purchase parameters statically and either requests READ_PHONE_STATE through
 * EasyPermissions or calls createMimopay; the activity routes permission results to
 * onPermissionsGranted or onPermissionsDenied. createMimopay allows one payment at a time through
 * isUsingMimopay, builds the Mimopay object on the UI thread and picks a method by type. The SDK
 * calls onReturn on the singleton, which clears the flag and notifies native code on the GL
 * thread.
 */
package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.godgame.ToolBox.R;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSMimopay implements MimopayInterface {
	private static GSMimopay sharedInstance;
	private static final String TAG = "GSMimopay";
    //Mimopay variables
    private static final String MERCHANT_CODE = "YOUR_MERCHANT_CODE";
    private static final String CURRENCY = "IDR";
    private static final String SECRET_KEY_GATEWAY = "YOUR_SECRET_KEY_GATEWAY";
    private static final String SECRET_KEY_STAGING = "YOUR_SECRET_KEY_STAGING";
    /**
     * While true, createMimopay returns without doing anything; it is cleared only in onReturn and
     * in the unsupported-type branch.
     */
    private static boolean isUsingMimopay = false;

    //passing param
    private static String mUserID = "";
    private static String mProductName = "";
    private static int mType = 0;
    private static String mAmount = "";
    private static String mOrderID = "";

    //static functions
    public static GSMimopay getInstance(){
        if(sharedInstance == null){
            synchronized (GSMimopay.class){
                if(sharedInstance == null){
                    sharedInstance = new GSMimopay();
                }
            }
        }
        return sharedInstance;
    }
    /**
     * The stored parameters are overwritten on every call, even while a payment is running.
     */
    public static void onExcute(String userID, String productName, int type, String amount, String orderID) {
        mUserID = userID;
        mProductName = productName;
        mType = type;
        mAmount = amount;
        mOrderID = orderID;

        Context context = GSGameInstance.getSharedInstance().getContext();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};

        if (!EasyPermissions.hasPermissions(context, permissions)) {
            // The shared Context is cast to Activity here, so it must be one. The request code is
            // the ordinal of SMS_SDK_MIMOPAY, which is 3, and GSPermissionEnum.valueOf(int) maps
            // it back.
            EasyPermissions.requestPermissions((Activity)context, context.getString(R.string.permission_read_phone_state_ask), GSPermissionEnum.SMS_SDK_MIMOPAY.ordinal(), permissions);
        } else {
            createMimopay();
        }
    }
    public static void createMimopay() {
        if (GSMimopay.isUsingMimopay) {
            return;
        }

        GSMimopay.isUsingMimopay = true;

        final Context _context = GSGameInstance.getSharedInstance().getContext();
        // Copies are taken now, so the Runnable uses this call's values rather than those from a
        // later onExcute.
        final String _price = mAmount;
        final String _userID = mUserID;
        final String _orderID = mOrderID;
        final String _productName = mProductName;
        final GSPurchaseSDKEnum purchaseType = GSPurchaseSDKEnum.valueOf(mType);

        GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {

                Mimopay mimopay = new Mimopay(_context, _userID, MERCHANT_CODE, _productName, _orderID, SECRET_KEY_GATEWAY, SECRET_KEY_STAGING,CURRENCY,GSMimopay.getInstance());

                mimopay.enableGateway(true);
                mimopay.enableLog(false);

                switch (purchaseType) {
                    case UPOINT:
                        mimopay.executeUPointAirtime(_price);
                        break;
                    case XLAIRTIME:
                        mimopay.executeTriAirtime(_price);
                        break;
                    case INDOSAT:
                        mimopay.executeIndosatAirtime(_price);
                        break;
					case TRI:
						mimopay.executeTriAirtime(_price);
						break;
                    // Clears the flag so a later purchase can start; the fault message is sent to
                    // native code from the UI thread.
                    default:
                        GSMimopay.isUsingMimopay = false;
                        GSMimopay.onMimopayFault(_context.getString(R.string.mimopay_unsupported_payment_method));
                        break;
                }
            }
        });
    }

    @Override
	public void onReturn(String message, ArrayList<String> result) {

        // Both message and result are ignored, and native code receives only the no-argument
        // onMimopayResult; without a GLSurfaceView that call is dropped.
        GSMimopay.isUsingMimopay = false;

        GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
                onMimopayResult();
            }
        });
    }

    public static void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code and the list of permissions are not checked.
        createMimopay();
    }
    public static void onPermissionsDenied(int requestCode, List<String> perms) {
        Activity activity = GSGameInstance.getSharedInstance().getActivity();
        Context context = GSGameInstance.getSharedInstance().getContext();

        // Called directly on the activity; the denial path never sets isUsingMimopay, so a later
        // onExcute can try again.
        activity.onWindowFocusChanged(true);

        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            new AppSettingsDialog.Builder(activity).build().show();
        } else {
            Toast.makeText(activity, context.getString(R.string.permission_read_phone_state_denied_from_mimopay), Toast.LENGTH_SHORT).show();
        }
    }

    public static native void onMimopaySuccessful(String moneyAmount);
    public static native void onMimopayFault(String errorMessage);
    public static native void onMimopayResult();
}

/*
 * Runs a CodaPay checkout from an order JSON. excute stores the JSON in the static mJson. If
 * READ_PHONE_STATE is already granted it calls createCodapay straight away. Otherwise it asks for
 * the permission, and the grant callback calls createCodapay. createCodapay parses the stored JSON
 * on the UI thread into a PayInfo and hands it to CodaSDK. The SDK reports back through
 * handleResult and handleClose, and each of these signals native code on the GL thread. A JSON
 * parse failure also ends in the native close signal.
 */
package com.sylelor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.codapayments.sdk.CodaSDK;
import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.ItemInfo;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;
import com.godgame.ToolBox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class GSCodaPay implements PaymentResultHandler {
	public static String ENVIRONMENT_SANDBOX = "Sandbox";
	public static String ENVIRONMENT_PRODUCTION = "Production";

	private static final String TAG = "GSCodaPay";

	/**
	 * Created on the first getInstance call inside a lock on the class, and then reused.
	 */
	private static GSCodaPay sharedInstance;

	/**
	 * Carries the order between excute and createCodapay across the permission prompt. A second
	 * excute before the user answers replaces it, so only the latest order is paid.
	 */
	private static String mJson = "";

	public static GSCodaPay getInstance() {
		if (sharedInstance == null) {
			synchronized (GSCodaPay.class) {
				if (sharedInstance == null)
					sharedInstance = new GSCodaPay();
			}
		}
		return sharedInstance;
	}

	public static void excute(String jsonStr)
	{
		mJson = jsonStr;

		Context context = GSGameInstance.getSharedInstance().getContext();
		// The request code is the ordinal of SMS_SDK_CODAPAY, so reordering the constants of
		// GSPermissionEnum changes the code passed with this request.
		String[] params = new String[]{Manifest.permission.READ_PHONE_STATE};

		if (!EasyPermissions.hasPermissions(context, params)) {
			// The shared context is cast to Activity here without a try, so it must be an Activity
			// when permission is missing.
			EasyPermissions.requestPermissions((Activity) context,
					context.getString(R.string.permission_read_phone_state_ask),
					GSPermissionEnum.SMS_SDK_CODAPAY.ordinal(), params);
		} else {
			createCodapay();
		}
	}

	/**
	 * requestCode and perms are ignored, so any grant that reaches this method starts payment with
	 * whatever mJson currently holds.
	 */
	public static void onPermissionsGranted(int requestCode, List<String> perms)
	{
		createCodapay();
	}

	/**
	 * Neither path pays or signals native code. A permanent denial opens the app settings dialog,
	 * and any other denial shows a short toast.
	 */
	public static void onPermissionsDenied(int requestCode, List<String> perms) {
		Activity activity = GSGameInstance.getSharedInstance().getActivity();
		Context context = GSGameInstance.getSharedInstance().getContext();

		activity.onWindowFocusChanged(true);
		if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms))
		{
			new AppSettingsDialog.Builder(activity).build().show();
		}
		else
		{
			Toast.makeText(activity, context.getString(R.string.permission_read_phone_state_denied_from_codapay), Toast.LENGTH_SHORT).show();
		}
	}

	public static void createCodapay()
	{
		// mJson is copied into a final local before posting, so the Runnable parses the JSON
		// current at this call even if excute replaces it later.
		final String json = mJson;
		GSGameInstance.getSharedInstance().runOnUIThread (new Runnable() {
			@Override
			public void run() {
				try{
					JSONObject jsonObject = new JSONObject(json);

					// Absent keys default to an empty orderId and apiKey and to 0 for currency and
					// country. currency and country are read as text and parsed to short, so "360"
					// gives 360.
					String orderId = jsonObject.has("orderId") ? jsonObject.getString("orderId") : "";
					short currency = jsonObject.has("currency") ? Short.parseShort(jsonObject.getString("currency")) : 0;
					short country = jsonObject.has("country") ? Short.parseShort(jsonObject.getString("country")) : 0;
					String sdkAPI = jsonObject.has("apiKey") ? jsonObject.getString("apiKey") : "";

					ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
					if(jsonObject.has("items")){
						JSONArray itemsArray = jsonObject.getJSONArray("items");
						if (itemsArray instanceof JSONArray)
						{
							int count = itemsArray.length();
							for (int i =0; i<count; i++)
							{
								JSONObject itemObject = itemsArray.getJSONObject(i);
								String itemCode = "";
								String itemName = "";
								double itemPrice = 0;
								short quantity = 0;
								if(itemObject.has("code")){
									itemCode = itemObject.getString("code");
								}
								if(itemObject.has("name")){
									itemName = itemObject.getString("name");
								}
								if(itemObject.has("price")){
									itemPrice = itemObject.getDouble("price");
								}

								// Items keep their order from the JSON array. A missing code or
								// name becomes "", and a missing price becomes 0.
								items.add(new ItemInfo(itemCode, itemName, itemPrice, quantity));
							}
						}
					}

					// Every key of "profile" is copied as a string, so a numeric value such as
					// {"age":30} is stored as age="30".
					HashMap<String, String> profile = new HashMap<String, String>();
					if(jsonObject.has("profile")){
						JSONObject profileObject = jsonObject.getJSONObject("profile");
						Iterator<String> itemIterator = profileObject.keys();
						while (itemIterator.hasNext()) {
							String key = itemIterator.next();
							String value = profileObject.getString(key);
							profile.put(key, value);
						}
					}

					// The environment passed here is fixed to ENVIRONMENT_PRODUCTION.
					PayInfo payInfo = new PayInfo(sdkAPI, orderId, country, currency, ENVIRONMENT_PRODUCTION, items, profile);
					CodaSDK.getInstance(GSGameInstance.getSharedInstance().getContext(), GSCodaPay.class).pay(payInfo);
				}catch (JSONException e) {
					e.printStackTrace();
					GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							onHandleClose();
						}
					});
				}
			}
		});
	}

	@Override
	public void handleResult(PayResult result) {
		final Context context = GSGameInstance.getSharedInstance().getContext();
		if(result.getResultCode() == 0){
			showMessage(context.getString(R.string.purchase_success), 5);
			GSGameInstance.Log(Log.DEBUG, TAG, "Total Price : " + result.getTotalPrice());
			GSGameInstance.Log(Log.DEBUG, TAG, "Transaction Id : " + result.getTxnId());

		}else{
			showMessage(context.getString(R.string.purchase_fail), 4);
			GSGameInstance.Log(Log.DEBUG, TAG, "Result Header : " + result.getResultHeader());
		}

		GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onHandleResult();
			}
		});
	}

	@Override
	public void handleClose(PayResult result) {
		final Context context = GSGameInstance.getSharedInstance().getContext();
		if(result.getResultCode() == 0){
			showMessage(context.getString(R.string.purchase_success), 5);
			GSGameInstance.Log(Log.DEBUG, TAG, "Total Price : " + result.getTotalPrice());
			GSGameInstance.Log(Log.DEBUG, TAG, "Transaction Id : " + result.getTxnId());

		}else{
			if(result.getResultDesc() != null && result.getResultDesc().length() > 0)
			{
				showMessage(result.getResultDesc(), 4);
			}
			else
			{
				showMessage(context.getString(R.string.purchase_fail), 4);
			}

			GSGameInstance.Log(Log.DEBUG, TAG, "Result Header : " + result.getResultDesc());
		}

		GSGameInstance.getSharedInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onHandleClose();
			}
		});
	}

	/**
	 * Implemented in native code, so calling either method before its library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native static void onHandleResult();

	public native static void onHandleClose();

	private static void showMessage(final String message, final int toastLength){
	}
}

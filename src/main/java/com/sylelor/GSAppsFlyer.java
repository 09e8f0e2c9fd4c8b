/*
 * Connects the game to the AppsFlyer SDK. start configures the SDK singleton (push sender id,
 * customer id, Android id) and starts tracking with a listener that only logs attribution data.
 * The two logEvent overloads send a named event built from parallel name and value arrays.
 * logEventPurchase turns a JSON string into a standard purchase event on the UI thread. The
 * methods keep no fields of their own and get context and activity from GSGameInstance's shared
 * instance.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSAppsFlyer {

	private static void start(String devKey, String customerUserId){
		try{
			// Every callback only writes to the debug log, one line per attribute pair or one per
			// failure message, and nothing is stored for later use.
			AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
				@Override
				public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
					for (String attrName : conversionData.keySet())
						GSGameInstance.Log(Log.DEBUG, "AppsFlyer_4.8.13", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}

				@Override
				public void onInstallConversionFailure(String errorMessage) {
					GSGameInstance.Log(Log.DEBUG, "AppsFlyer_4.8.13", "error getting conversion data: " + errorMessage);
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> map) {
					for (String attrName : map.keySet())
						GSGameInstance.Log(Log.DEBUG, "AppsFlyer_4.8.13", "attribute: " + attrName + " = " + map.get(attrName));
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
					GSGameInstance.Log(Log.DEBUG, "AppsFlyer_4.8.13", "error onAttributionFailure : " + errorMessage);
				}
			};

			Activity activity = GSGameInstance.getSharedInstance().getActivity();
			Context context = GSGameInstance.getSharedInstance().getContext();
			Resources resources = context.getResources();

			// The string array resource is looked up by name at run time through getIdentifier. If
			// it is absent, getStringArray throws, and an empty array fails at senderIds[0]. Both
			// end in the catch below before init, so tracking is never started.
			String[] senderIds = resources.getStringArray(resources.getIdentifier("_godgame_gcm_senderids_res_key_", "array", context.getPackageName()));
			AppsFlyerLib.getInstance().setGCMProjectNumber(senderIds[0]);//Google project number for uninstall measurement data
			AppsFlyerLib.getInstance().sendDeepLinkData(activity);
			// A null or empty id both fall back to the UUID stored by GSDeviceInfo.getUUID, so a
			// customer id is always set before init.
			if (customerUserId == null || customerUserId.length() <= 0) {
				AppsFlyerLib.getInstance().setCustomerUserId(GSDeviceInfo.getUUID());  // Set the CUID
			} else {
				AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);  // Set the CUID
			}
			AppsFlyerLib.getInstance().setAndroidIdData(GSDeviceInfo.getAndroidID());
			AppsFlyerLib.getInstance().setDebugLog(false);

			// The conversion listener is registered in init before startTracking begins the
			// session with the same dev key.
			AppsFlyerLib.getInstance().init(devKey, conversionDataListener, activity);
			AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);

		}catch (Exception e){
			GSGameInstance.Log(Log.DEBUG, "AppsFlyer_4.8.13", e.getLocalizedMessage());
		}
	}

	/**
	 * Both arguments are cast to String[] outside any try, so a wrong type throws to the caller
	 * instead of being swallowed like the errors in the overload below.
	 */
	private static void logEvent(String eventName, Object object1, Object object2) {
		logEvent(eventName, (String[]) object1, (String[])object2);
	}

	/**
	 * Names and values are paired by index: {"level","score"} with {"3","900"} gives {level=3,
	 * score=900}. The loop follows eventNames, so extra values are ignored. A shorter values array
	 * throws, and the empty catch drops the whole event. A repeated name keeps its last value.
	 */
	private static void logEvent(String eventName, String[] eventNames, String[] eventValues){
		try{
			Map<String, Object> eventValueMap = new HashMap<String, Object>();
			for (int i=0; i<eventNames.length; i++) {
				eventValueMap.put(eventNames[i], eventValues[i]);
			}
			AppsFlyerLib.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), eventName, eventValueMap);
		}catch (Exception e){
		}
	}

	private static void applicationWillEnterForeground () {
	}

	private static void applicationDidEnterBackground () {
	}

	/**
	 * Input such as {"value":"4.99","currency":"USD"} becomes af_revenue=4.99 as a Double and
	 * af_currency="USD". Keys that are absent are left out of the map.
	 */
	private static void logEventPurchase(final String strMap){
		try {
			GSGameInstance.getSharedInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject jsonMapBuilder = new JSONObject(strMap);
						Map<String, Object> eventValue = new HashMap<String, Object>();

						if(jsonMapBuilder.has("value")){
							// getString returns a JSON number as text, so both "4.99" and 4.99
							// parse. A non-numeric value throws NumberFormatException, which is
							// caught below, and no purchase event is sent.
							eventValue.put("af_revenue", Double.parseDouble(jsonMapBuilder.getString("value")));
						}
						if(jsonMapBuilder.has("content_type")){
							eventValue.put("af_content_type", jsonMapBuilder.getString("content_type"));
						}
						if(jsonMapBuilder.has("content_id")){
							eventValue.put("af_content_id", jsonMapBuilder.getString("content_id"));
						}
						if(jsonMapBuilder.has("currency")){
							eventValue.put("af_currency", jsonMapBuilder.getString("currency"));
						}
						AppsFlyerLib.getInstance().trackEvent(GSGameInstance.getSharedInstance().getContext(), AFInAppEventType.PURCHASE, eventValue);
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}

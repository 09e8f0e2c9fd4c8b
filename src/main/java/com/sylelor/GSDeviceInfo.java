/*
 * Gathers device, app and install facts for the game as strings, flags and numbers. These cover
 * locale, app version, package name, a stored UUID, UUIDs derived from the serial and the Wi‑Fi
 * MAC, device kind, network state, push token, an install referrer value, manifest meta-data flags
 * and which of a given list of packages are installed. Most methods reach Android through the
 * context of GSGameInstance's shared instance and catch their own exceptions, returning a default
 * such as "", false, 0 or a fallback value instead. Two methods also show dialogs: the update
 * prompt is posted to the UI thread, and the WebView prompt is created directly. Shared state is
 * limited to the static sNotifyID and the Base64Coder mode that getUUID switches on and back off.
 */
package com.sylelor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.godgame.ToolBox.Base64Coder;
import com.godgame.ToolBox.CodeUtility;
import com.godgame.ToolBox.GodGameInstallReferrer;
import com.godgame.ToolBox.R;
import com.google.WebViewVersionChecker;
import com.google.android.gcm.GCMRegistrar;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class GSDeviceInfo {

	/**
	 * Key of the encoded UUID inside the preferences file named after the package.
	 */
	public final static String SP_KEY_UUID = "u";
	
	//////////////////////////////////////////////////////////
	// Need Update
	//////////////////////////////////////////////////////////
	private static void needUpdateGame(Object object){
		try{
			// Expects a String[] of message, APK URL and teach URL. Any failure here, such as a
			// wrong type or a short array, is ignored silently.
			String[] args = (String[])object;
			final String msg = args[0];
			final String apkUrl = args[1];
			final String teachUrl = args[2];
			// The dialog is built inside a Runnable posted to the UI thread, because Android views
			// must be created there.
			GSGameInstance.getSharedInstance().runOnUIThread(new Runnable() {
				@Override
				public void run() {
					GSUpdateAPK.showNeedUpdateDialog(msg,apkUrl,teachUrl,GSGameInstance.getSharedInstance().getContext());
				}
			});

		}catch (Exception e){

		}
	}

	////////////////////////////////////////////////////////////////
	// Country
	////////////////////////////////////////////////////////////////
	private static String getCountry(){
		String locale = "";
		
		try{
			// Reads the locale of the system configuration rather than the app's, so en_US stays
			// en_US.
			locale = Resources.getSystem().getConfiguration().locale.toString();
		}catch (Exception e){
			return locale;
		}

		try{
			// Any locale containing "zh" collapses to one of two values: zh_CN if it contains
			// "CN", otherwise zh_TW. So zh_HK gives zh_TW and zh_CN_#Hans gives zh_CN.
			if(locale.indexOf("zh") >= 0){
				String language = "zh_";
				if(locale.indexOf("CN") >= 0){
					language += "CN";
				}else{
					language += "TW";
				}
				
				locale = language;
			}
		}catch (Exception e){
		}
		return locale;
	}
	
	////////////////////////////////////////////////////////////////
	// Version
	////////////////////////////////////////////////////////////////
	private static String getGameVersion(){
		String appVersionString = "";
		
		try{
			Context context = GSGameInstance.getSharedInstance().getContext();
			String pkName = context.getPackageName();	
			
			PackageInfo pkInfo = context.getPackageManager().getPackageInfo(pkName, 0);
			appVersionString = pkInfo.versionName;
		}catch (Exception e){
		}
		return appVersionString;
	}

	////////////////////////////////////////////////////////////////
	// Package Name
	////////////////////////////////////////////////////////////////
	private static String getBundleID(){
		String pkName = "";
		
		try{
			Context context = GSGameInstance.getSharedInstance().getContext();
			pkName = context.getPackageName();
		} catch (Exception e) {
		}
		return pkName;
	}

	////////////////////////////////////////////////////////////////
	// UUID
	////////////////////////////////////////////////////////////////
	public static String getUUID(){
		String uuid = "";
		try{
			Context context = GSGameInstance.getSharedInstance().getContext();
			// The preferences file is named by getBundleID. The raw stored string is assigned
			// before decoding, so a decode failure returns that raw value, or null when nothing
			// was stored, rather than "".
			SharedPreferences sp = context.getSharedPreferences(getBundleID(), Context.MODE_PRIVATE);
			uuid = sp.getString(SP_KEY_UUID, null);
			Base64Coder.setMapType(true);
			uuid = Base64Coder.decodeString(uuid);
		} catch (Exception e) {
		} finally {
			// Runs even when decoding throws, so the map-type switch on the shared Base64Coder
			// never stays on for other users.
			Base64Coder.setMapType(false);
		}
		return uuid;
	}
	
	@SuppressLint("DefaultLocale")
	public static String getAnotherUUID(){
		// The stored UUID is the fallback. A successful MAC read replaces it with a name-based
		// UUID derived from the MAC bytes, so the same MAC always yields the same UUID. A null or
		// failing read keeps the stored one.
		String uuid = getUUID();
		try{
			String macAddress = CodeUtility.getWifiMacAddress();
			Log.e("Mac Address", macAddress);
			UUID createdMD5HashUuidByMacAddress = UUID.nameUUIDFromBytes(macAddress.getBytes());
			uuid = createdMD5HashUuidByMacAddress.toString();
		}catch (Exception e){
		}
		return uuid;
	}
	
	/**
	 * IMEI is not read.
	 * @return always an empty String
	 */
	private static String getIMEI(){
		return "";
	}
	
	
	/**
	 * get UUID from serial
	 * @return UUID String
	 */
	public static String getSerialID(){
		String uuid = "";
		try{
			// Build.SERIAL is read by reflection and lowercased with Locale.US, so letter case in
			// the serial does not change the derived UUID. Any failure returns "".
			String s = Build.class.getField("SERIAL").get(null).toString();
			byte[] byteInput = s.toLowerCase(Locale.US).getBytes();
			UUID result = UUID.nameUUIDFromBytes(byteInput);
			uuid = result.toString();
		}catch (Exception e){
		}
		return uuid;
	}
	
	////////////////////////////////////////////////////////////////
	// Device
	////////////////////////////////////////////////////////////////
	private static String getDevice(){
		String device = "AndroidPhone";

		try{
			Context context = GSGameInstance.getSharedInstance().getContext();
			
			// Stays "AndroidPhone" unless CodeUtility.isPad reports a tablet, including when that
			// check throws.
			if (CodeUtility.isPad(context)){
				device = "AndroidPad";
			}
		} catch (Exception e) {
		}
		return device;
	}

	////////////////////////////////////////////////////////////////
	// Device Version
	////////////////////////////////////////////////////////////////
	private static String getDeviceVersion() {
		String version = "";
		try{
			version = Build.VERSION.RELEASE;
		} catch (Exception e) {
		}
		return version;
	}

	/////////////////////////////////////////////////////////////////
	// Device Name
	/////////////////////////////////////////////////////////////////
	private static String getDeviceName() {
		String device = "";
		try{
			// For manufacturer "Acme", model "X 1" and release "9" the text is "Acme X 1 9", and
			// URLEncoder turns it into "Acme+X+1+9".
			device = URLEncoder.encode(String.format("%s %s %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE), "UTF-8");
		} catch (Exception e) {
		}
		return device;
	}

	////////////////////////////////////////////////////////////////
	// GCM Stuff
	////////////////////////////////////////////////////////////////
	private static String getPushNotifyToken(){
		String token = "";
		try {
			token = GCMRegistrar.getRegistrationId(GSGameInstance.getSharedInstance().getContext());
		}catch (Exception e){
			return token;
		}

		try {
			// Keeps only the text after the first "|:", so "abc|:tok" gives "tok". A token without
			// the marker is returned whole.
			if (token.contains("|:")) {
				token = token.substring(token.indexOf("|:") + 2, token.length());
			}
		}catch (Exception e){

		}
		return token;
	}
	
	////////////////////////////////////////////////////////////////
	// Enc
	////////////////////////////////////////////////////////////////
	private static String getEncToken(){
		String enc = "";
		
		try{
			// Returns "" only when the lookup throws; otherwise it returns whatever the referrer
			// values hold for "enc".
			enc = GodGameInstallReferrer.getInstallReferrerValues(GSGameInstance.getSharedInstance().getContext()).get("enc");
		} catch (Exception e) {
			
		}
		return enc;
	}
	
	////////////////////////////////////////////////////////////////
	// Notify ID
	////////////////////////////////////////////////////////////////
	private static String sNotifyID = "";
	/**
	 * The last value set is kept and returned by getNotifyID until it is set again.
	 */
	public static void setNotifyID(String inString){
		sNotifyID = inString;
	}
	
	private static String getNotifyID(){
		return sNotifyID;
	}
	public static native void clearNotifyID();
	
	////////////////////////////////////////////////////////////////
	// Check Internet Connection
	////////////////////////////////////////////////////////////////
	private static boolean checkInternetConnection(){
		
		boolean conn = false;
		
		Context context = GSGameInstance.getSharedInstance().getContext();
		ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		try{
			// Returns true if any network reports connected or connecting. The loop visits every
			// entry, and a failure keeps false.
			NetworkInfo[] info = connectionManager.getAllNetworkInfo();
			for (NetworkInfo networkInfo : info) {
				if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
					conn = true;
				}
			}			
		} catch (Exception e) {
		
		}
		
		return conn;
	}
	
	////////////////////////////////////////////////////////////////
	// Is Download From Google Play
	////////////////////////////////////////////////////////////////
	public static boolean getIsDownloadFromGooglePlay(){
		boolean isFromGooglePlay = false;
		
		try{
			// Delegates to GSUpdateAPK, and any exception yields false.
			isFromGooglePlay = GSUpdateAPK.checkIsDownloadFromGooglePlay(
					GSGameInstance.getSharedInstance().getContext());
		}catch (Exception e){
			
		}
		return isFromGooglePlay;
	}
	
	public static boolean getEncIsDownloadFormSylelor(){
		
		boolean bRet = false;
		try {
		    Context applicationContext = GSGameInstance.getSharedInstance().getContext();
		    // Only a meta-data value of exactly 1 gives true. An absent key reads as 0 through
		    // Bundle.getInt, so it gives false.
		    int downloadFromSylelor = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(),PackageManager.GET_META_DATA).metaData.getInt("IsAPKDownloadFromSylelorEnc");
		    if(downloadFromSylelor == 1)
		    {
		    	bRet = true;
		    }
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return bRet;
	}
	
	public static int getEncIsDownloadFromThirdStore()
	{
		int nRet = 0;
		
		try {
		    Context applicationContext = GSGameInstance.getSharedInstance().getContext();
		    // The meta-data integer is returned as is. An absent key gives 0, the same as the
		    // default here.
		    nRet = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(),PackageManager.GET_META_DATA).metaData.getInt("IsThirdStore");
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return nRet;
	}
	
	////////////////////////////////////////////////////////////////
	// Device Attributes
	////////////////////////////////////////////////////////////////
	public static String getAndroidID(){
		String androidID = "";
		try{
			androidID = Settings.Secure.getString(GSGameInstance.getSharedInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch (Exception e){

		}
		return androidID;
	}
	
	private static String getMacAddress(){
		String macAddress = "";
		try{
			{
				WifiManager wifiManager = (WifiManager) GSGameInstance.getSharedInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if(wifiManager != null)
				{
					try
					{
						macAddress = wifiManager.getConnectionInfo().getMacAddress();
					}
					catch(Exception e)
					{
						macAddress = null;
					}
				}

				// The WifiManager address is returned as is, even null, unless it equals the
				// placeholder value. Only then is CodeUtility tried, and a null from it is turned
				// into "" below.
				if(macAddress == null || !macAddress.equals("02:00:00:00:00:00"))
				{
					return macAddress;
				}

				// The system hides the real address; read it from the interface instead
				macAddress = CodeUtility.getWifiMacAddress();
			}
		}catch (Exception e){
			return macAddress;
		}

		if(macAddress == null)
		{
			macAddress = "";
		}
		return macAddress;
	}
	
	private static String getTimeZoneRawZone(){
		
		TimeZone timeZone = TimeZone.getDefault();
		int offsetFromUtc = timeZone.getRawOffset();
		// The raw offset excludes daylight saving, and conversion truncates toward zero. UTC+5:30,
		// which is 19,800,000 ms, gives "5", and UTC−3:30 gives "-3".
		long hours = TimeUnit.HOURS.convert(offsetFromUtc, TimeUnit.MILLISECONDS);

		return String.valueOf(hours);
	}
	
	private static String getSimOperator(){	
		String simOperator = "";
		
		try{
			{
				TelephonyManager tManager = (TelephonyManager) GSGameInstance.getSharedInstance().getContext().
						getSystemService(Context.TELEPHONY_SERVICE);
				if(tManager != null)
				{
					// The SIM operator code, with null turned into "" just below. It is also ""
					// when there is no telephony service.
					simOperator = tManager.getSimOperator();
				}
				
				if(simOperator == null)
				{
					simOperator = "";
				}
			}
		}catch (Exception e){
			return simOperator;
		}
		return simOperator;
	}	

	/**
	 * Acts only when the WebView check reports a problem. It creates a dialog directly, so it must
	 * be called on a thread that can show one. The dialog cannot be cancelled by back or outside
	 * touch. Its positive label depends on whether the Play Store is present, but that button
	 * always calls invokePlayStoreToUpdateWebView, while the negative button just closes the
	 * dialog.
	 */
	public static void chectWebViewInfo()
	{
		final Context context = GSGameInstance.getSharedInstance().getContext();

		// if has webview bug, show the new alertdialog for google system update.
		if (WebViewVersionChecker.currentWebViewHasCTProblem())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage(context.getString(R.string.godgame_game_update_android_system_webview))
					.setCancelable(false)
					.setPositiveButton(WebViewVersionChecker.hasPlayStore(context) ? context.getString(R.string.godgame_game_update_android_system_webview_google_play) : context.getString(R.string.godgame_game_update_android_system_webview_manually),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									WebViewVersionChecker.invokePlayStoreToUpdateWebView(context);
								}
							})
					.setNegativeButton(context.getString(R.string.godgame_game_update_android_system_webview_cancel), new DialogInterface.
							OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {

						}
					});
			final AlertDialog alert = builder.create();

			alert.show();

		}
	}

	/**
	 * Returns one character per requested package, in input order: "1" if installed and "0" if
	 * not. For ["a.b","c.d"] with only c.d installed it gives "01", and an empty array gives "".
	 * There is no try here, so a wrong argument type throws to the caller.
	 */
	private static String getInstalledGamesfaGames(Object packageListObj){
		String result = "";
		String[] ary = (String[])packageListObj;
		List<String> list = Arrays.asList(ary);

		PackageManager manager = GSGameInstance.getSharedInstance().getContext().getPackageManager();
		List<ApplicationInfo> installedList = manager.getInstalledApplications(PackageManager.GET_META_DATA);

		for (int i=0; i< list.size(); i++) {
			String packageName = list.get(i);
			boolean isInstalled = false;

			for (ApplicationInfo info : installedList) {
				if (packageName.equals(info.packageName)) {
					isInstalled = true;
				}
			}

			result += (isInstalled ? "1" : "0");
		}

		return result;
	}
}

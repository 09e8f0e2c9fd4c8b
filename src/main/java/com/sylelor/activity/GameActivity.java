/*
 * Hosts the cocos2d-x game and connects the platform SDKs to it. onCreate gives the shared
 * GSGameInstance and GameInstance singletons this activity, stacks a web view and a purchase
 * layout over the GL surface, and sends two device-report HTTP requests; the second waits for the
 * advertising ID on a background thread. Lifecycle callbacks are forwarded on the GL thread to the
 * SDK or analytics client and to GSScheme, and Facebook login results become game notifications
 * posted there. The activity is also GameInstance's message processor: handleMessage passes every
 * purchase message to PurchaseLayout and handles tracking, local alarms and the messaging app
 * itself.
 */
package com.sylelor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sylelor.GSCodaPay;
import com.sylelor.GSDeviceInfo;
import com.sylelor.GSFacebook;
import com.sylelor.GSGameInstance;
import com.sylelor.GSInstalledApp;
import com.sylelor.GSLogView;
import com.sylelor.GSMimopay;
import com.sylelor.GSNativeMethod;
import com.sylelor.GSPermissionEnum;
import com.sylelor.GSUpdateAPK;
import com.sylelor.GSWebViewBase;
import com.sylelor.sdk.GSDataClient;
import com.godgame.ToolBox.CodeUtility;
import com.godgame.ToolBox.GameRandom;
import com.godgame.ToolBox.SylelorLBS;
import com.godgame.ToolBox.GodGameGCM;
import com.godgame.ToolBox.GodGameSMSReceiver;
import com.godgame.purchaseV3.GodGameIabHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * Implements Handler.Callback so GameInstance can deliver messages here once
 * setMessageProcessor(this) runs in onCreate. It also handles the rate-prompt dialog buttons and
 * receives Facebook login results.
 */
public class GameActivity extends Cocos2dxActivity implements Handler.Callback, DialogInterface.OnClickListener, GSFacebook.FBLoginManagerListener {
    private final boolean USE_NATIVE_ACTIVITY = false;
    private GodGameSMSReceiver mSMSReceiver;
    private GSLogView mGSLogView;
    public static SylelorLBS mSylelorLBS;
    public static com.sylelor.GSWebView mWebLayout;
    public static PurchaseLayout mPurchaseLayout;
	private static final Pattern VERIFY_SMS_PATTERN = Pattern.compile("\\s(\\p{Upper}{5})\\s\\(\\sGodGame registration code for account (\\p{ASCII}+)\\s\\)");
	
	public static final String PAYPAL_LANG = "zh_TW";
	public static final String PAYPAL_APPID= "YOUR_PAYPAL_APP_ID";
	
	public static final int GAME_VERSION2 = 777;
	
    protected void onCreate(final Bundle savedInstanceState) {
    	//初始化先，這裡必須第一個被呼叫
    	GSGameInstance.getSharedInstance().init(Cocos2dxGLSurfaceView.getInstance(), this ,this);
    	
    	GameInstance.getSharedInstance().setApplicationContext(this);
    	
        // super.onCreate runs only after both singletons have the activity. The plugin wrappers,
        // Facebook and the second setGLSurfaceView call all follow it, so they read
        // Cocos2dxGLSurfaceView.getInstance() after Cocos2dxActivity's own setup.
        super.onCreate(savedInstanceState);
        
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
        
        FacebookWrapper.onCreate(this);
        GSFacebook.initWithContext(this, Arrays.asList("public_profile"));
        
        // GSGameInstance gets the surface a second time. The first time was at init, before
        // super.onCreate had run.
        GSGameInstance.getSharedInstance().setGLSurfaceView(Cocos2dxGLSurfaceView.getInstance());
        
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // IAB setup is queued rather than run inline. It reaches handleMessage, which forwards it
        // to mPurchaseLayout, so it must not be processed before that field is assigned below.
        GameInstance.postMessage(GameInstance.GodGameMessages.PURCHASE_GOOGLE_IAB_SETUP.ordinal(), 0, 0, null);

        // Strings sent by the web view go to the game socket. A swallowed back key becomes a
        // PURCHASE_CLOSE_POPWINDOW message, which ends in PurchaseLayout.
        GSWebViewBase.IGSWebViewListener _listener = new GSWebViewBase.IGSWebViewListener() {
			public void sendString(String string) {	GSNativeMethod.sendSocketString(string); }
			@Override
			public void onKeyDownSwallowKeyNO() {
				GameInstance.getSharedInstance().getHandler().obtainMessage(GameInstance.GodGameMessages.PURCHASE_CLOSE_POPWINDOW.ordinal(), 0, 0, null).sendToTarget();
			}
		};
        // mWebLayout and mPurchaseLayout are static so other classes can reach them, and each
        // onCreate replaces them.
        mWebLayout = new com.sylelor.GSWebView(_listener);
        
        mWebLayout.addMenuDummyTextView();
        mPurchaseLayout = new PurchaseLayout(this);
        // Both layouts fill the parent and are added after the GL surface, so they draw above it,
        // with the purchase layout on top.
        addContentView(mWebLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        addContentView(mPurchaseLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        
        mGSLogView = new GSLogView(this);
        
        registerForContextMenu(Cocos2dxGLSurfaceView.getInstance());
        
        CodeUtility.setVibrator((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
        
        GameInstance.getSharedInstance().setContext(this);
        GameInstance.getSharedInstance().setMessageProcessor(this);
        
    	GSDataClient.setDebugMode(false);
    	// The analytics client is keyed by the device UUID with the Android ID appended, plus the
    	// second UUID.
    	GSDataClient.onCreate(this,  GameInstance.getSharedInstance().getDeviceUUID() + GSDeviceInfo.getAndroidID(), GSDeviceInfo.getAnotherUUID());
    	
    	GodGameGCM.start(this);
    	
    	GSInstalledApp.setMainContext(this);

    	GSNotify.getInstance().onCreate(this);
        
        // The referrer code prefers the integer CustomENC meta-data. Bundle.getInt returns 0 for a
        // missing key, and "0" counts as unset. For example, CustomENC=123 sends "123", while an
        // absent key falls back to the install-referrer value.
        String isFromReferrerStr = "";
        try {
			Bundle b = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			String encStr = Integer.toString(b.getInt("CustomENC")) ;
			if(encStr != null && encStr.compareTo("0") != 0) {
				isFromReferrerStr = encStr;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        if(isFromReferrerStr.length() == 0) isFromReferrerStr = GameInstance.getSharedInstance().getInstallReferrerEnc();

        String isApk = "";
        // isApk is "7168" when getEncIsDownloadFormSylelor is true. Otherwise it is "1" for a
        // Google Play install and "2" for anything else.
        if(GSDeviceInfo.getEncIsDownloadFormSylelor())
        {
        		isApk = "7168";
        }
        else{
        		isApk = GSDeviceInfo.getIsDownloadFromGooglePlay() ? "1" : "2";
        }
        String strGetFull =  String.format("http://device.example/main/pregetdevice.php?uuid=%s&uuid2=%s&bundleID=%s&client_ver=%s&os=Android&device=%s&enc=%s&androidID=%s&rand=%d&totalRam=%d&isGooglePlay=%d&installer=%s&isApk=%s", 
				GameInstance.getSharedInstance().getDeviceUUID(),
				GSDeviceInfo.getAnotherUUID(),
				GameInstance.getSharedInstance().getPackageName(), 
                			 GameInstance.getSharedInstance().getVersionName(), 
                			 GameInstance.DeviceInfo, 
                			 isFromReferrerStr, 
                			 CodeUtility.getAndroidID(getContext()), 
                			 GameRandom.getIntRandomZeroTo(10000),
                			 CodeUtility.getTotalMemory_(),
                			 GSUpdateAPK.checkIsDownloadFromGooglePlay(GameActivity.this) ? 1 : 0,
                			 GSUpdateAPK.getInstallerPackageName(GameActivity.this),
                			 isApk
        		);
        	// Fire-and-forget request: the empty handler ignores both the response and any
        	// failure, and the timeout is 8000 ms.
        	AsyncHttpClient client = new AsyncHttpClient();
        	client.setTimeout(8000);
        	
        	client.get(strGetFull, new AsyncHttpResponseHandler() {});
        
        final String encStr = isFromReferrerStr;
        // The advertising-ID lookup runs off the main thread because getAdvertisingIdInfo blocks
        // and may not be called from the main thread.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
		        try {
		             adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.this.getApplicationContext());
		            
		        } catch (IOException e) {
		            // Unrecoverable error connecting to Google Play services (e.g.,
		            // the old version of the service doesn't support getting AdvertisingId).
		         
		        } catch (GooglePlayServicesNotAvailableException e) {
		            // Google Play services is not available entirely.
		        } catch (GooglePlayServicesRepairableException e) {
				}
		        // Any of the three caught exceptions leaves adInfo null, so AD_ID is sent as an
		        // empty string.
		        String advertisingId = "";
		        if (adInfo != null) {
		             advertisingId = adInfo.getId();
		        }
		        
        		// This strGetFull is local to the thread and shadows the outer one. enc comes from
        		// the final copy encStr, taken after the fallback was applied.
        		String strGetFull =  String.format("http://tracker.example/main/preget_adID.php?uuid=%s&uuid2=%s&bundleID=%s&client_ver=%s&os=Android&device=%s&enc=%s&androidID=%s&AD_ID=%s&rand=%d", 
        				GameInstance.getSharedInstance().getDeviceUUID(),
        				GSDeviceInfo.getAnotherUUID(),
        				GameInstance.getSharedInstance().getPackageName(), 
                    			 GameInstance.getSharedInstance().getVersionName(), 
                    			 GameInstance.DeviceInfo, 
                    			 encStr, 
                    			 CodeUtility.getAndroidID(getContext()), 
                    			 advertisingId,
                    			 GameRandom.getIntRandomZeroTo(10000)
        		);
        		
            	AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(8000);
            	client.get(strGetFull, new AsyncHttpResponseHandler() {});
			}
		}).start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The intent is read now because setIntent(null) runs later, on the GL thread.
        final Intent intent = this.getIntent();
        {
                Cocos2dxHelper.runOnGLThread(new Runnable(){
                    public void run(){
                        // When postSylelorSDK returns false, the analytics client is told about
                        // the resume directly.
                        if(!GSJSNativeMethod.postSylelorSDK("onResume"))
                        {
                                GSDataClient.onResume("");
                            }
                        GSScheme.getInstance().onResume(intent);
                        // Clears the intent, so a later resume with no onNewIntent in between
                        // passes null to GSScheme instead of the same intent again.
                        GameActivity.this.setIntent(null);
                    }
                });
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        {
                Cocos2dxHelper.runOnGLThread(new Runnable(){
                    public void run(){
                        // Same fallback as onResume: if postSylelorSDK returns false, the pause
                        // goes to GSDataClient with an app_pause screen name.
                        if(!GSJSNativeMethod.postSylelorSDK("onPause"))
                        {
                                GSDataClient.onPause("{\"screen_name\":\"app_pause\"}");
                            }
                    }
                });
        }
    }
    
    @Override
    protected void onDestroy() {
        // Analytics, GameInstance, notifications and the IAB helper are released before
        // super.onDestroy.
        GSDataClient.onDestroy();
        
        GameInstance.getSharedInstance().onDestroy();
        
        GSNotify.getInstance().onDestroy();
        
        // 回收 Purchase IAP 元件
        PurchaseIabHelper.getInstance(this).release();
        
        super.onDestroy();
        
    }
    
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Destroys the static web layout when the window detaches.
    	mWebLayout.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
    	// PluginWrapper gets the first chance at the result. Both Facebook handlers below receive
    	// every result, whoever handled it.
    	if(!PluginWrapper.onActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	
    	FacebookWrapper.onAcitivityResult(requestCode , resultCode, data);
    	GSFacebook.onActivityResult(requestCode, resultCode, data);
    	
    	// IAP 付款後的動作
    	if (requestCode == PurchaseIabHelper.REQUEST_CODE)
    	{
    		GodGameIabHelper iabHelper = PurchaseIabHelper.getInstance(this).getIabHelper();
	    	if(iabHelper!=null) {
		        // Pass on the activity result to the helper for handling
		        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
		            // not handled, so handle it ourselves (here's where you'd
		            // perform any handling of activity results not related to in-app
		            // billing...
		            super.onActivityResult(requestCode, resultCode, data);
		        }
		    }
	    }
    	
    }
    
    /**
     * The payment SDKs' permission requests use GSPermissionEnum ordinals as request codes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Splits permissions by grant result, and a single denial sends the whole request down the
        // denied path. Example: SEND_SMS granted and READ_SMS denied calls onPermissionsDenied
        // with [READ_SMS]. Empty arrays leave denied empty, so onPermissionsGranted gets an empty
        // list.
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        switch (GSPermissionEnum.valueOf(requestCode)) {
        case SMS_SDK_CODAPAY:
            if (denied.isEmpty()) GSCodaPay.onPermissionsGranted(requestCode, granted);
            else GSCodaPay.onPermissionsDenied(requestCode, denied);
            break;
        case SMS_SDK_MIMOPAY:
            if (denied.isEmpty()) GSMimopay.onPermissionsGranted(requestCode, granted);
            else GSMimopay.onPermissionsDenied(requestCode, denied);
            break;
        // Request codes of other GSPermissionEnum values are ignored.
        default:
            break;
        }
    }

    @Override
    public void onFBSuccess() { notifyGame("NotifyFacebookLoginSuccess"); }

    @Override
    public void onFBError() { notifyGame("NotifyFacebookLoginError"); }

    @Override
    public void onFBCancel() { notifyGame("NotifyFacebookLoginCancel"); }

    @Override
    public void onFBLogout() { notifyGame("NotifyFacebookLogout"); }

    /**
     * The notification is posted on the GL thread rather than from the UI-thread callback that
     * triggered it.
     */
    private static void notifyGame(final String key) {
        GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GSNativeMethod.postNotificationMessage(key);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent _intent) {
        super.onNewIntent(_intent);
        
        // Stores the intent so the next onResume hands it to GSScheme.
        this.setIntent(_intent);
    }
    
    
    @Override
    public boolean handleMessage(Message msg) {
    	// msg.what carries a GodGameMessages ordinal, as sent by GameInstance.postMessage. The
    	// method returns true for every message, including kinds it has no case for.
    	GameInstance.GodGameMessages messageId = GameInstance.GodGameMessages.valueOf(msg.what);
    	switch (messageId) {

		case PURCHASE_GOOGLE_IAB_SETUP:
		case PURCHASE_GOOGLE_IAB_RESULT:
		case PURCHASE_GOOGLE_IAB_START:
		case PURCHASE_GOOGLE_IAB_CONSUME:
		case PURCHASE_MEASY_RESULT:
		case PURCHASE_JSCMD_BROWSER:
		case PURCHASE_JSCMD_SMSAPP:
		case PURCHASE_JSCMD_AUTO_FETSMS:
		case PURCHASE_JSCMD_MEASY:
		case PURCHASE_JSCMD_DEL_PURCHASE:
		case PURCHASE_JSCMD_WEB_PURCHASE_RESULT:
		case PURCHASE_JSCMD_GO_PLAY:
		case PURCHASE_JSCMD_REQUEST_DRT:
		case PURCHASE_JSCMD_SET_MONEY:
		case PURCHASE_CLOSE_POPWINDOW:
		case PURCHASE_OPEN_TEACHWINDOW:
		case PURCHASE_SKUDETAIL_REQUEST:
		case PURCHASE_PROGRESS_SHOW:
			// All purchase-related messages are passed on to PurchaseLayout unchanged.
			mPurchaseLayout.handleMessage(msg);
			break;

		case LOGIN_FUNNEL : {
			// arg1 is sent as login_flag and arg2 as login_success. enc here comes from the
			// install referrer only, never from the CustomENC value used in onCreate.
			int level = msg.arg1;
			int login_success = msg.arg2;
			
			String params = "%s?uuid=%s&bundleID=%s&client_ver=%s&os=Android&device=%s&enc=%s&androidID=%s&login_flag=%d&login_success=%d&rand=%d";

            String getFull =  String.format(
            			params
            			, "http://tracker.example/main/track.php"
            			, GameInstance.getSharedInstance().getDeviceUUID()
            			, GameInstance.getSharedInstance().getPackageName()
            			, GameInstance.getSharedInstance().getVersionName()
            			, GameInstance.DeviceInfo
            			, GameInstance.getSharedInstance().getInstallReferrerEnc()
            			, CodeUtility.getAndroidID(getContext())
            			, level
            			, login_success
            			, GameRandom.getIntRandomZeroTo(10000));

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(8000);
            client.get(getFull, new AsyncHttpResponseHandler() {});
            
            break;
		}
		
		case LOCAL_PUSH_NOTIFICATION_ADD : {
			// The whole message is handed over, and CodeUtility reads the alarm details from it.
			CodeUtility.makeAlarmNotify(getApplicationContext(), msg);
			break;
		}
		
		case LOCAL_PUSH_NOTIFICATION_REMOVE :
		case LOCAL_PUSH_NOTIFICATION_REMOVEALL : {
			// Removing one alarm and removing all of them share this call, which receives the full
			// message.
			CodeUtility.removeAlarmNotify(getApplicationContext(), msg);
			break;
		}
		
		case OPEN_THE_MESSAGES_APPLICATION : {
			Intent openMessages = new Intent(Intent.ACTION_MAIN);
			// This MIME type selects the SMS/MMS app.
			openMessages.setType("vnd.android-dir/mms-sms");
			startActivity(openMessages);
			break;
		}
		
		}
    	
        return true;
    }
    
    @Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			GameInstance.getSharedInstance().getSharedPreferences().edit().putBoolean(String.format("Rate%s", GameInstance.getSharedInstance().getVersionName()), true).commit();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", GameInstance.getSharedInstance().getPackageName()))));
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			// Stores the current time in milliseconds as the reminder date.
			GameInstance.getSharedInstance().getSharedPreferences().edit().putLong("RateReminderRequestDate", System.currentTimeMillis()).commit();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			GameInstance.getSharedInstance().getSharedPreferences().edit().putBoolean("DeclinedToRate", true).commit();
			break;
		}
	}
}

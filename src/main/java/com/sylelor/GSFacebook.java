/*
 * Wraps the Facebook SDK for a single Activity: login, logout, app invites, photo sharing and
 * app-event logging, all held in static fields. initWithContext must run first, since it stores
 * the activity and permissions, casts the activity to FBLoginManagerListener, creates the event
 * logger and the CallbackManager, and registers the login callback. Login and share results arrive
 * only when the activity forwards its onActivityResult here. When inviteFriend or sharePhoto finds
 * no usable token, it sets a pending flag and starts a login, and the login callback then resumes
 * that action instead of reporting success.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.godgame.ToolBox.R;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Currency;

public class GSFacebook {
	//FB:debug
    private final static boolean DEBUG = false;
    /**
     * Returns at once while DEBUG is false and does nothing after that, so no Log call in this
     * class produces output, though callers still build their message strings.
     */
    private static void Log(int logPriority,String msg){
        if (!DEBUG) { return; }
    }
	/**
	 * Must be implemented by the activity passed to initWithContext, because that activity is cast
	 * to this type there.
	 */
	public static interface FBLoginManagerListener {
		void onFBSuccess();
		void onFBError();
		void onFBCancel();
		void onFBLogout();
	}
	private static FBLoginManagerListener loginManagerListener = null;
	private static Activity mActivity;
	private static CallbackManager mCallbackManager; 
	private static Collection<String> fbPermission;
	/**
	 * Last version passed to inviteFriend, kept so that an invite resumed after login uses the
	 * same value.
	 */
	private static int GAME_VERSION;
	/**
	 * Holds the path of a share that is waiting on login; the login callback resets it to "" after
	 * the resumed share.
	 */
	private static String sharePhotoFilePath ="";
	private static boolean isInviteFriend = false;
	private static boolean isSharePhoto  = false;
	//FB:appLogger
	private static AppEventsLogger fbLogger;
	
	/**
	 * The activity must implement FBLoginManagerListener, or the cast throws ClassCastException.
	 * The other methods read the fields set here, so calling them first finds null fields.
	 */
	public static void initWithContext(final Activity activity ,Collection<String> FBPermission) {
		mActivity = activity;
		fbPermission = FBPermission;
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		
		loginManagerListener = (FBLoginManagerListener)mActivity ;
		
		//FB:appLogger
		fbLogger = AppEventsLogger.newLogger(mActivity);
        AppEventsLogger.activateApp(mActivity.getApplication());
        
        // FB:invite friend
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity,mActivity.getIntent());
        Log(Log.DEBUG,"App Link Target URL targetUrl: " + targetUrl );
        if (targetUrl != null) {
            Log(Log.DEBUG,"App Link Target URL: " + targetUrl.toString() );
        }

		// This one CallbackManager serves both the login callback and every ShareDialog that
		// sharePhoto creates, and onActivityResult feeds it.
		mCallbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(mCallbackManager, 
			    new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log(Log.DEBUG,"onSuccess loginResult:"+loginResult);
						AccessToken accessToken = AccessToken.getCurrentAccessToken();

						if(accessToken!=null){
							Log(Log.DEBUG,"AccessToken:"+accessToken);
							Log(Log.DEBUG,"AccessToken ACCESS_TOKEN_KEY:"+accessToken.getToken());
							Log(Log.DEBUG,"AccessToken EXPIRES_IN_KEY:"+accessToken.getExpires().getTime());
						}
						
						// A pending invite wins over a pending share. Neither path calls
						// onFBSuccess or facebookDidLogin. isInviteFriend is cleared inside
						// inviteFriend, once it finds a valid token, or when a login fails.
						if(isInviteFriend){
							inviteFriend(GAME_VERSION);
						}else if(isSharePhoto){
							sharePhoto(sharePhotoFilePath);
							isSharePhoto =false;
							sharePhotoFilePath = "";
						}else {
							// An expired token is refreshed asynchronously. On success the new
							// token is stored, then onFBSuccess and the native facebookDidLogin
							// run. On failure logoutFacebook runs, so the listener gets onFBLogout
							// before onFBError.
							if(accessToken!=null && accessToken.isExpired()){
								AccessToken.refreshCurrentAccessTokenAsync(	new AccessToken.AccessTokenRefreshCallback() {
												@Override
												public void OnTokenRefreshed(AccessToken accessToken) {
													Log(Log.DEBUG,"AccessToken OnTokenRefreshed");
									
													AccessToken.setCurrentAccessToken(accessToken);

							                        if(loginManagerListener != null){
							                            loginManagerListener.onFBSuccess();
							                        }

								                    facebookDidLogin();
													
												}
						
												@Override
												public void OnTokenRefreshFailed(FacebookException exception) {
													
													Log(Log.DEBUG,"AccessToken OnTokenRefreshFailed");
													logoutFacebook();
													if(loginManagerListener != null){
							                            loginManagerListener.onFBError();
							                        }

												}
								     });

							}else{
								if(loginManagerListener != null){
		                            loginManagerListener.onFBSuccess();
		                        }

								facebookDidLogin();
							}
						}
					}

					@Override
					public void onCancel() {
						Log(Log.DEBUG,"onCancel loginManagerListener:"+loginManagerListener);
						// Both pending flags are cleared so that a later, unrelated login does not
						// reopen an abandoned invite or share.
						isInviteFriend = isSharePhoto = false;
						 if(loginManagerListener != null){
                            loginManagerListener.onFBCancel();
                        }
					}

					@Override
					public void onError(FacebookException exception) {
			        	Log(Log.DEBUG,"onError FacebookException exception:"+exception.getLocalizedMessage() 
		         				+" ,loginManagerListener:"+loginManagerListener);          		    
						isInviteFriend = isSharePhoto = false;
						if(loginManagerListener != null){
						    loginManagerListener.onFBError();
						}
					}
			    });

	}

	public static void loginToFacebook() {
		Log(Log.DEBUG,"loginToFacebook");
		
		// Uses the permissions given to initWithContext; the result comes back through the
		// registered callback only after onActivityResult forwards it.
		LoginManager.getInstance().logInWithReadPermissions(mActivity,fbPermission);
	}
	
	public static void logoutFacebook() {
		Log(Log.DEBUG,"logoutFacebook");
		// Clears the SDK login state; the listener's onFBLogout fires even if no user was logged
		// in.
		LoginManager.getInstance().logOut();		
		if(loginManagerListener != null){
            loginManagerListener.onFBLogout();
        }
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log(Log.DEBUG,"onActivityResult requestCode:"+requestCode
				+" ,resultCode:"+resultCode
				+" ,data:"+data);
		
		// Throws NullPointerException if initWithContext has not run. Without this forwarding no
		// login or share callback fires and the pending flags stay set.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public static boolean isInstalledFacebookApp() {
		PackageManager pm = mActivity.getPackageManager();
		boolean app_installed = false;
		try {
			// Checks for the Facebook app's package; sharePhoto refuses to share when this returns
			// false.
			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * Implemented in native code; it is called after onFBSuccess on every plain successful login.
	 */
	public static native void facebookDidLogin();

	/**
	 * Trace: with no token, the flag is set and a login starts; the login callback calls this
	 * again with GAME_VERSION, now finds a token, clears the flag and shows the dialog. If
	 * AppInviteDialog.canShow() is false, nothing is shown and no listener method runs.
	 */
	public static void inviteFriend(int game_version){

		AccessToken session =  AccessToken.getCurrentAccessToken();

		if (game_version != GAME_VERSION){
			GAME_VERSION = game_version;
		}
		
		Log(Log.DEBUG,"inviteFriend() session:"+session);
	    if(session == null){

	    	isInviteFriend = true;
	    	loginToFacebook();
	    	Log(Log.DEBUG,"inviteFriend() loginToFacebook A");
	    }else{
	    	isInviteFriend = false;
	    	// An expired token is not refreshed here; a full login starts again with the flag set,
	    	// and the callback re-enters this method.
	    	if(!AccessToken.getCurrentAccessToken().isExpired()){
		    	Log(Log.DEBUG,"inviteFriend() start inviteFriend");
		    	
				// The version is appended as a query value, for example game=3 when game_version
				// is 3.
				String appLinkUrl = "www.studio.example/facebook.php?game="+GAME_VERSION;
				Log(Log.DEBUG,"inviteFriend()"+appLinkUrl);
		    	
				if (AppInviteDialog.canShow()) {
						
				    AppInviteContent content = new AppInviteContent.Builder()
				            .setApplinkUrl(appLinkUrl)
				            .build();
				    
				    AppInviteDialog.show(mActivity,content);
				}
		    }else{
		    	Log(Log.DEBUG,"inviteFriend() loginToFacebook B");
		    	isInviteFriend = true;
		    	loginToFacebook();
		    }
	    	
	    }
	}
	
	public static void sharePhoto(String path){
		// Without the app installed, a toast is shown on the UI thread and the method returns,
		// leaving any pending share state unchanged.
		if (!isInstalledFacebookApp()) {
	    	mActivity.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(mActivity, R.string.facebook_no_installed_message, Toast.LENGTH_LONG).show();
	            }
	        });
	    	return ;
	    }
	    String token = GSFacebook.getFacebookToken_();
	    // getFacebookToken_ returns "" for an expired token as well as a missing one, so both
	    // cases start a login here.
	    if(token.isEmpty()){

	    	isSharePhoto = true;
	    	sharePhotoFilePath = path;

	    	loginToFacebook();
	    }else{
		 	Bitmap image = BitmapFactory.decodeFile(path);
		 	
		 	// A path that cannot be decoded ends the share silently.
		 	if(image == null){
		 		Log(Log.DEBUG,"image not found");
		 		return ;
		 	}
		 	
		 	SharePhoto photo = new SharePhoto.Builder()
		 				    .setBitmap(image)
		 				    .build();
		 	
		 	SharePhotoContent content = new SharePhotoContent.Builder()
		 				    .addPhoto(photo)
		 				    .build();
		 	
		 	// A new dialog is registered on the shared CallbackManager on each call. Its results
		 	// are only logged and never reach the listener.
		 	ShareDialog shareDialog = new ShareDialog(mActivity);
		    shareDialog.registerCallback(
		    		mCallbackManager,
		    		new FacebookCallback<Sharer.Result>() {
		                @Override
		                public void onSuccess(Sharer.Result result){
                            Log(Log.DEBUG,"success:" + result.toString());
		                }
		                @Override
		                public void onCancel() {
                            Log(Log.DEBUG,"cancel");
		                }

		                @Override
		                public void onError(FacebookException error) {
                            Log(Log.DEBUG,"error:" + error.toString());
		                }
		            });
		     shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
	    }
	}

	private static void updateFacebook_() {
		AccessToken.refreshCurrentAccessTokenAsync();
	}
	
	public static String getFacebookToken_() {
		
		if(AccessToken.getCurrentAccessToken() != null && ! AccessToken.getCurrentAccessToken().isExpired()){
			
			return AccessToken.getCurrentAccessToken().getToken();
			
		}else
			return "";
	}

	//FB:appLogger
	public static void appLogEvent(String eventName){
		Bundle parameters = new Bundle();
		
		// compareTo returning 0 means the strings are equal. "CB_login" and "CB_play" are logged
		// as standard SDK event names with an empty Bundle; any other name is logged as given. A
		// null eventName throws NullPointerException.
		if(eventName.compareTo("CB_login") == 0){
			fbLogger.logEvent("fb_mobile_tutorial_completion", parameters);
		}else if(eventName.compareTo("CB_play") == 0){
			fbLogger.logEvent("fb_mobile_level_achieved", parameters);
		}else{
			fbLogger.logEvent(eventName);
		}
	}
	
	/**
	 * These wrappers need fbLogger from initWithContext.
	 */
	public static void logEvent(String eventName,Bundle parameters) {
		fbLogger.logEvent(eventName, parameters);
	}
	public static void logEvent(String eventName) {
		fbLogger.logEvent(eventName);
    }
	public static void logPurchase(java.math.BigDecimal amount, Currency currency) {
		fbLogger.logPurchase(amount, currency);
    }
}

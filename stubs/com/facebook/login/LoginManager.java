/*
 * Stand-in for the Facebook SDK's login manager (a sign-in service, not rebuilt here). Login starts
 * the activity ACTION_LOGIN for result; its answer comes back through onActivityResult: RESULT_OK
 * with EXTRA_TOKEN and EXTRA_EXPIRES_IN (seconds) signs in, EXTRA_ERROR is an error, anything else
 * a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager sInstance;

    public static LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_TOKEN)) {
                    callback.onCancel();
                } else {
                    long expires = System.currentTimeMillis() + 1000L * data.getLongExtra(EXTRA_EXPIRES_IN, 0);
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), new Date(expires));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(login, REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared here; the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}

/*
 * Stand-in for the Facebook SDK's access token. There is no sign-in server here, so a refresh
 * always fails.
 */
package com.facebook;

import java.util.Date;

public class AccessToken {
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken sCurrent;
    private final String mToken;
    private final Date mExpires;

    public AccessToken(String token, Date expires) {
        mToken = token;
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public static void refreshCurrentAccessTokenAsync() {
        refreshCurrentAccessTokenAsync(null);
    }

    /**
     * Every refresh fails at once inside this call and leaves the current token unchanged; the
     * Facebook SDK refreshes over the network and calls back later.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (callback != null) {
            callback.OnTokenRefreshFailed(new FacebookException("no sign-in server to refresh the token"));
        }
    }

    public String getToken() {
        return mToken;
    }

    public Date getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        return !mExpires.after(new Date());
    }

    @Override
    public String toString() {
        return "AccessToken{" + mToken + ", expires " + mExpires + "}";
    }
}

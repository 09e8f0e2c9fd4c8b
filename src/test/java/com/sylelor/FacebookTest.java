/*
 * Drives GSFacebook's login, logout, invite, photo share and app-event calls against the Facebook
 * SDK under Robolectric. The sign-in screen is played by answerLogin, which takes the login intent
 * the activity started for a result and feeds back a result code and extras. Outcomes are read as
 * the notifications the game's native side received, through Game.nativeCalls, and as the log of
 * AppEventsLogger. Each case starts with no current access token and a fresh activity, so a login
 * is always needed first.
 */
package com.sylelor;

import static com.sylelor.Game.log;
import static com.sylelor.Game.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.sylelor.activity.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * A fresh activity for each case, started in the setup method.
     */
    private GameActivity activity;

    @Before
    public void start() throws Exception {
        // Clearing the token first makes every case begin logged out, even if an earlier case
        // logged in.
        AccessToken.setCurrentAccessToken(null);
        activity = Game.start();
    }

    /** Answers the login that GSFacebook started, as the sign-in screen would. */
    private void answerLogin(int resultCode, Intent answer) {
        // Besides returning the login, this checks that GSFacebook asked only for the
        // public_profile permission.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals(Arrays.asList("public_profile"), login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        // Delivering the result through the shadow reaches the activity's onActivityResult, which
        // is the path the SDK's login callback takes.
        shadowOf(activity).receiveResult(login.intent, resultCode, answer);
    }

    private static Intent token(long expiresIn) {
        // expiresIn is in seconds; 3600 gives a valid token, while 0 gives one that is already
        // expired.
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, "token-1").putExtra(LoginManager.EXTRA_EXPIRES_IN, expiresIn);
    }

    @Test
    public void loginAnswersThroughTheActivityResultAndLogoutDropsTheToken() throws Exception {
        GSFacebook.loginToFacebook();
        // A successful result with a token makes getFacebookToken_ return that token; logout makes
        // it the empty string.
        answerLogin(Activity.RESULT_OK, token(3600));
        assertEquals("token-1", GSFacebook.getFacebookToken_());
        GSFacebook.logoutFacebook();
        assertEquals("", GSFacebook.getFacebookToken_());
        GSFacebook.loginToFacebook();
        answerLogin(Activity.RESULT_CANCELED, null);
        GSFacebook.loginToFacebook();
        // A RESULT_OK answer that carries an error extra counts as a login error, not a success.
        answerLogin(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));

        // Each outcome posts exactly one notification, in call order; facebookDidLogin is logged
        // on its own line ahead of them.
        assertEquals("GSFacebook.facebookDidLogin()\n"
                + "GSNativeMethod.postNotificationMessage(NotifyFacebookLoginSuccess)\n"
                + "GSNativeMethod.postNotificationMessage(NotifyFacebookLogout)\n"
                + "GSNativeMethod.postNotificationMessage(NotifyFacebookLoginCancel)\n"
                + "GSNativeMethod.postNotificationMessage(NotifyFacebookLoginError)\n", nativeCalls());
    }

    @Test
    public void expiredTokenThatCannotBeRefreshedLogsOut() throws Exception {
        GSFacebook.loginToFacebook();
        // An expired token that cannot be refreshed leads to a logout followed by a login error,
        // and no success.
        answerLogin(Activity.RESULT_OK, token(0));

        assertEquals("GSNativeMethod.postNotificationMessage(NotifyFacebookLogout)\n"
                + "GSNativeMethod.postNotificationMessage(NotifyFacebookLoginError)\n", nativeCalls());
    }

    @Test
    public void inviteLogsInFirstThenInvites() throws Exception {
        GSFacebook.inviteFriend(GameActivity.GAME_VERSION2);
        answerLogin(Activity.RESULT_OK, token(3600));

        // Once the login that the invite required succeeds, the invite dialog opens with the
        // game's app link.
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppInviteDialog.ACTION_APP_INVITE, invite.getAction());
        assertEquals("www.studio.example/facebook.php?game=777", invite.getStringExtra(AppInviteDialog.EXTRA_APPLINK_URL));
        // A login started by an invite posts no login notification to the native side.
        assertEquals("", nativeCalls());
    }

    @Test
    public void cancelledInviteLeavesTheNextLoginPlain() throws Exception {
        GSFacebook.inviteFriend(GameActivity.GAME_VERSION2);
        answerLogin(Activity.RESULT_CANCELED, null);
        GSFacebook.loginToFacebook();
        answerLogin(Activity.RESULT_OK, token(3600));

        // The log order is not the call order: facebookDidLogin appears before the cancel
        // notification that came earlier, and the later plain login still reports success.
        assertEquals("GSFacebook.facebookDidLogin()\n"
                + "GSNativeMethod.postNotificationMessage(NotifyFacebookLoginCancel)\n"
                + "GSNativeMethod.postNotificationMessage(NotifyFacebookLoginSuccess)\n", nativeCalls());
    }

    @Test
    public void sharePhotoNeedsTheAppAndLogsInFirst() throws Exception {
        File photo = File.createTempFile("win", ".png");
        // A 4 x 4 PNG in a temp file is enough for the share dialog to read.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        GSFacebook.sharePhoto(photo.getPath());
        // Without the Facebook app installed, sharing stops at a toast and starts no login.
        assertEquals(activity.getString(com.godgame.ToolBox.R.string.facebook_no_installed_message), ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        GSFacebook.sharePhoto(photo.getPath());
        // With the app installed, sharing logs in first, and only after that opens the share
        // dialog with one photo.
        answerLogin(Activity.RESULT_OK, token(3600));

        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareDialog.ACTION_SHARE, share.intent.getAction());
        assertEquals(1, share.intent.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
    }

    @Test
    public void appEventsReachTheLogger() throws Exception {
        // CB_login is logged as the standard tutorial-completion event with an empty bundle; other
        // names pass through unchanged.
        GSFacebook.appLogEvent("CB_login");
        GSFacebook.appLogEvent("bonus_spin");
        GSFacebook.logPurchase(new BigDecimal("4.99"), Currency.getInstance("USD"));

        // endsWith, because starting the activity may already have logged events under the same
        // tag.
        assertTrue(log("AppEventsLogger").endsWith("logEvent fb_mobile_tutorial_completion Bundle[{}]\n"
                + "logEvent bonus_spin\nlogPurchase 4.99 USD\n"));
    }
}

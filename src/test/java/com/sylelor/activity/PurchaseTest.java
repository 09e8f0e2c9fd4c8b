/*
 * Robolectric tests that drive the game activity's purchase paths from outside: messages posted
 * through GameInstance.postMessage with a GodGameMessages ordinal, onActivityResult and
 * onRequestPermissionsResult called by hand, and the GSCodaPay and GSMimopay entry points. Each
 * test starts from the GameActivity that Game.start() returns. Results are read back from native
 * calls logged under the GameNative tag, from toasts, and from the activities the app was asked to
 * start. View changes are checked only after idle(), while native notifications are checked right
 * after the call that causes them.
 */
package com.sylelor.activity;

import static android.Manifest.permission.READ_PHONE_STATE;
import static com.sylelor.Game.idle;
import static com.sylelor.Game.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import com.sylelor.GSCodaPay;
import com.sylelor.GSMimopay;
import com.sylelor.GSPermissionEnum;
import com.sylelor.Game;
import com.sylelor.activity.GameInstance.GodGameMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String NATIVE = "GameNative";
    private static final String[] PHONE_STATE = {READ_PHONE_STATE};

    @Test
    public void withoutPlayBillingEachRequestReportsUnavailable() throws Exception {
        Game.start();
        // The last postMessage argument carries each request's payload: a product id, a purchase
        // token, then a JSON array of product ids.
        GameInstance.postMessage(GodGameMessages.PURCHASE_GOOGLE_IAB_START.ordinal(), 0, 0, "coins_100");
        GameInstance.postMessage(GodGameMessages.PURCHASE_GOOGLE_IAB_CONSUME.ordinal(), 0, 0, "token-1");
        GameInstance.postMessage(GodGameMessages.PURCHASE_SKUDETAIL_REQUEST.ordinal(), 0, 0, "[\"coins_100\"]");

        // Every request gets an answer: purchase and consume both get code 3, which the test name
        // reads as billing unavailable, and the product-detail request gets an empty JSON array.
        assertTrue(logged(NATIVE, "GSNativeMethod.postNotificationMessageWithValue(NotifyGoogleIabResult, {\"response\":3})"));
        assertTrue(logged(NATIVE, "GSNativeMethod.postNotificationMessageWithValue(NotifyGoogleIabConsume, 3)"));
        assertTrue(logged(NATIVE, "GSNativeMethod.postNotificationMessageWithValue(NotifyGoogleIabSkuDetails, [])"));
    }

    @Test
    public void purchaseWithABadSignatureOrCancelledIsNotGranted() throws Exception {
        GameActivity activity = Game.start();
        // The extras have the shape of a finished purchase with RESPONSE_CODE 0, yet the first
        // expectation is a refusal with -1003 even under RESULT_OK.
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coins_100\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");

        activity.onActivityResult(PurchaseIabHelper.REQUEST_CODE, Activity.RESULT_OK, bought);
        // logged matches a fragment, so the GSNativeMethod prefix can be left off.
        assertTrue(logged(NATIVE, "(NotifyGoogleIabResult, {\"response\":-1003})"));
        // The same intent under RESULT_CANCELED reports 1 instead, so the activity result code
        // outweighs the RESPONSE_CODE 0 in the extras.
        activity.onActivityResult(PurchaseIabHelper.REQUEST_CODE, Activity.RESULT_CANCELED, bought);
        assertTrue(logged(NATIVE, "(NotifyGoogleIabResult, {\"response\":1})"));
    }

    @Test
    public void layoutShowsProgressAndOpensTheBrowserMarketAndMessages() throws Exception {
        GameActivity activity = Game.start();
        ProgressBar progress = (ProgressBar) GameActivity.mPurchaseLayout.getChildAt(0);
        // arg1 picks the state: 1 shows the bar, and the same message with 0 hides it again.
        GameInstance.postMessage(GodGameMessages.PURCHASE_PROGRESS_SHOW.ordinal(), 1, 0, null);
        idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        GameInstance.postMessage(GodGameMessages.PURCHASE_PROGRESS_SHOW.ordinal(), 0, 0, null);
        GameInstance.postMessage(GodGameMessages.PURCHASE_JSCMD_BROWSER.ordinal(), 0, 0, "https://shop.example/");
        GameInstance.postMessage(GodGameMessages.PURCHASE_JSCMD_GO_PLAY.ordinal(), 0, 0, null);
        GameInstance.postMessage(GodGameMessages.PURCHASE_JSCMD_SMSAPP.ordinal(), 0, 0, null);
        idle();

        assertEquals(View.GONE, progress.getVisibility());
        ShadowApplication started = shadowOf(activity.getApplication());
        // getNextStartedActivity hands back the most recent start first, so the three intents come
        // out in reverse of the posted order: SMS app, Play market page, browser URL.
        assertEquals("vnd.android-dir/mms-sms", started.getNextStartedActivity().getType());
        assertEquals("market://details?id=com.sylelor.android.slots", started.getNextStartedActivity().getDataString());
        assertEquals("https://shop.example/", started.getNextStartedActivity().getDataString());
    }

    @Test
    public void codaPayAsksForThePermissionThenPaysUnpaid() throws Exception {
        GameActivity activity = Game.start();
        // A request that parses makes the activity ask for READ_PHONE_STATE under the
        // SMS_SDK_CODAPAY ordinal, and payment waits for the answer.
        GSCodaPay.excute("{\"orderId\":\"o-1\",\"currency\":\"360\",\"country\":\"360\",\"items\":[{\"code\":\"c1\",\"price\":0.99}]}");
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(GSPermissionEnum.SMS_SDK_CODAPAY.ordinal(), requestCode);

        // Robolectric does not answer permission requests itself, so the grant is recorded on the
        // shadow and the callback is made by hand with a matching result array.
        shadowOf(activity).grantPermissions(READ_PHONE_STATE);
        activity.onRequestPermissionsResult(requestCode, PHONE_STATE, new int[] {PackageManager.PERMISSION_GRANTED});
        // CodaSDK.pay logs pay plus PayInfo.toString: order id o-1 and the item list, with
        // ItemInfo printing code then price, gives order o-1 [c1 0.99]; its handleClose then
        // reaches the native onHandleClose.
        assertTrue(logged("CodaSDK", "pay order o-1 [c1 0.99]"));
        assertTrue(logged(NATIVE, "GSCodaPay.onHandleClose()"));

        // Input that is not JSON also ends in onHandleClose, so the log now holds two of them in a
        // row.
        GSCodaPay.excute("not json");
        assertTrue(logged(NATIVE, "GSCodaPay.onHandleClose()\nGSCodaPay.onHandleClose()"));
    }

    @Test
    public void deniedPaymentPermissionShowsWhyOrTheSettings() throws Exception {
        GameActivity activity = Game.start();
        // With the rationale flag set, a denial shows a toast whose text depends on which pay SDK
        // the request code names.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(GSPermissionEnum.SMS_SDK_CODAPAY.ordinal(), PHONE_STATE, denied);
        assertEquals(activity.getString(com.godgame.ToolBox.R.string.permission_read_phone_state_denied_from_codapay), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(GSPermissionEnum.SMS_SDK_MIMOPAY.ordinal(), PHONE_STATE, denied);
        assertEquals(activity.getString(com.godgame.ToolBox.R.string.permission_read_phone_state_denied_from_mimopay), ShadowToast.getTextOfLatestToast());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        activity.onRequestPermissionsResult(GSPermissionEnum.SMS_SDK_MIMOPAY.ordinal(), PHONE_STATE, denied);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void mimopayPaysUnpaidAfterTheGrantAndReportsUnsupportedTypes() throws Exception {
        GameActivity activity = Game.start();
        // Arguments as used here: user id, item name, payment type, amount and order id; type 1 is
        // expected to pay through UPoint.
        GSMimopay.onExcute("user-1", "Coins", 1, "10000", "m-1");
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        assertEquals(GSPermissionEnum.SMS_SDK_MIMOPAY.ordinal(), requestCode);
        shadowOf(activity).grantPermissions(READ_PHONE_STATE);
        activity.onRequestPermissionsResult(requestCode, PHONE_STATE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(logged("Mimopay", "UPoint airtime 10000 for order m-1"));
        assertTrue(logged(NATIVE, "GSMimopay.onMimopayResult()"));

        // No further permission callback is made, so these expectations rely on the grant above:
        // type 9 faults with a message, type 3 pays through Indosat.
        GSMimopay.onExcute("user-1", "Coins", 9, "10000", "m-2");
        assertTrue(logged(NATIVE, "GSMimopay.onMimopayFault(This payment method is not supported.)"));
        GSMimopay.onExcute("user-1", "Coins", 3, "5000", "m-3");
        assertTrue(logged("Mimopay", "Indosat airtime 5000 for order m-3"));
    }
}

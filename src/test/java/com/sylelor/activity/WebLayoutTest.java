/*
 * Robolectric tests for the game's web layer: the com.sylelor.GSWebView layout held in
 * GameActivity.mWebLayout, the links its page hands to its WebViewClient, the popup window placed
 * in GameActivity.mPurchaseLayout, and the update dialog. The find helper walks the view tree to
 * reach this package's inner GSWebView, and pageLinks and popup are built on it. Links are
 * exercised by calling the client's callbacks directly and comparing the native calls from
 * nativeCalls, while anything posted through GameInstance.postMessage is checked only after
 * idle().
 */
package com.sylelor.activity;

import static com.sylelor.Game.idle;
import static com.sylelor.Game.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sylelor.Game;
import com.sylelor.GSDeviceInfo;
import com.sylelor.GSUpdateAPK;
import com.sylelor.activity.GameInstance.GodGameMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebLayoutTest {
    /** The first view of type under root, depth first. */
    private static <T extends View> T find(View root, Class<T> type) {
        // The root is tested before its children, so the outermost match on a branch wins; null
        // when nothing matches, which is how popup() reports that no popup is open.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebViewClient pageLinks() {
        // The simple name GSWebView here is this package's page view, not the
        // com.sylelor.GSWebView layout; its shadow gives the WebViewClient set on it.
        return shadowOf(find(GameActivity.mWebLayout, GSWebView.class)).getWebViewClient();
    }

    private static GSWebViewPopupLayout popup() {
        return find(GameActivity.mPurchaseLayout, GSWebViewPopupLayout.class);
    }

    @Test
    public void layoutLoadsAndShowsWhatTheGameAsks() throws Exception {
        Game.start();
        com.sylelor.GSWebView layout = GameActivity.mWebLayout;
        assertFalse(layout.getIsVisible());
        // The flag reads backwards: 0 makes the layout visible and 1 hides it.
        layout.setIsVisible(0);
        assertTrue(layout.getIsVisible());
        layout.setIsVisible(1);
        assertFalse(layout.getIsVisible());

        // A local path loaded with true comes back as a file: URL, and the page uses the wide
        // viewport.
        layout.loadURL("/data/event.html", true);
        WebView page = find(layout, GSWebView.class);
        assertEquals("file:/data/event.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUseWideViewPort());
        // Only the left margin and width are checked: 10 and 300, from the first and third
        // arguments.
        layout.setWebViewFrames(10, 20, 300, 200);
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) page.getLayoutParams();
        assertEquals(10, frame.leftMargin);
        assertEquals(300, frame.width);

        layout.loadContent("<b>Jackpot</b>", false);
        // loadContent goes through loadDataWithBaseURL, so the HTML shows up in that record rather
        // than as a loaded URL.
        assertEquals("<b>Jackpot</b>", shadowOf(find(layout, GSWebView.class)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void alertAndConfirmLinksShowDialogs() throws Exception {
        Game.start();
        // The text after the comma is URL-decoded, %20 giving a space; true means the WebView does
        // not load the link itself, and this two-part form makes no native call.
        assertTrue(pageLinks().shouldOverrideUrlLoading(null, "alert://,Good%20luck"));
        assertEquals("Good luck", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("", nativeCalls());

        // With a middle part the alert also sends session_status [1] to the socket.
        pageLinks().shouldOverrideUrlLoading(null, "alert://,x,Session%20ended");
        assertEquals("Session ended", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("GSNativeMethod.sendSocketString(session_status [1])\n", nativeCalls());

        WebView page = find(GameActivity.mWebLayout, GSWebView.class);
        pageLinks().shouldOverrideUrlLoading(page, "confirm://,Buy%3F,buy(3)");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Buy?", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(nativeCalls().endsWith("GSNativeMethod.postNotificationMessageWithValue(NotifySetUrlInCrashlyticsLog, javascript:buy(3))\n"));
        assertEquals("javascript:buy(3)", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void gameLinksNotifyTheGameOnTheGLThread() throws Exception {
        Game.start();
        assertTrue(pageLinks().shouldOverrideUrlLoading(null, "update://,"));
        assertTrue(pageLinks().shouldOverrideUrlLoading(null, "open_purchase://"));
        assertTrue(pageLinks().shouldOverrideUrlLoading(null, "sylelor://game/action?gift=3"));
        assertTrue(pageLinks().shouldOverrideUrlLoading(null, "sylelor://game/action"));
        assertEquals("GSNativeMethod.sendSocketString(session_status [1])\n"
                + "GSNativeMethod.postNotificationMessage(NotifyWebViewGetUpdateURL)\n"
                + "GSNativeMethod.postNotificationMessage(NotifyEventOpenPurchase)\n"
                + "GSNativeMethod.postNotificationMessageWithValue(NotifyWebViewAction, gift=3)\n", nativeCalls());
    }

    @Test
    public void otherLinksGoToTheBrowserOnlyWhenSetAndProgressFollowsThePage() throws Exception {
        GameActivity activity = Game.start();
        // Ordinary links return false, leaving the WebView to load them, until
        // setIsLaunchURLWithBrowser(true) sends them to an ACTION_VIEW intent instead.
        assertFalse(pageLinks().shouldOverrideUrlLoading(null, "https://news.example/"));
        GameActivity.mWebLayout.setIsLaunchURLWithBrowser(true);
        assertTrue(pageLinks().shouldOverrideUrlLoading(null, "https://news.example/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/", browser.getDataString());

        WebView page = find(GameActivity.mWebLayout, GSWebView.class);
        ProgressBar progress = find(GameActivity.mWebLayout, ProgressBar.class);
        // The layout's progress bar shows when a page starts, takes the chrome client's 40 as its
        // value and is gone once the page finishes.
        pageLinks().onPageStarted(page, "https://news.example/", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());
        pageLinks().onPageFinished(page, "https://news.example/");
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void popupOpensReplacesAndClosesByButtonOrBackKey() throws Exception {
        Game.start();
        GameInstance.postMessage(GodGameMessages.PURCHASE_OPEN_TEACHWINDOW.ordinal(), 0, 0, "https://help.example/1");
        GameInstance.postMessage(GodGameMessages.PURCHASE_OPEN_TEACHWINDOW.ordinal(), 0, 0, "https://help.example/2");
        idle();
        // Two children means the progress bar plus one popup: the second open replaced the first
        // rather than stacking on it.
        assertEquals(2, GameActivity.mPurchaseLayout.getChildCount());
        assertEquals("https://help.example/2", shadowOf(find(popup(), GSWebView.class)).getLastLoadedUrl());
        find(popup(), ImageView.class).performClick();
        assertNull(popup());

        GameInstance.postMessage(GodGameMessages.PURCHASE_OPEN_TEACHWINDOW.ordinal(), 0, 0, "https://help.example/3");
        idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back on the main page is consumed (true) but leaves the popup open, as the next find
        // shows; back inside the popup then closes it.
        assertTrue(find(GameActivity.mWebLayout, GSWebView.class).onKeyUp(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertTrue(find(popup(), GSWebView.class).onKeyUp(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertNull(popup());
    }

    @Test
    public void pageNewWindowOpensInThePopup() throws Exception {
        Game.start();
        WebView page = find(GameActivity.mWebLayout, GSWebView.class);
        // A transport message like the one WebView sends when a page opens a new window; after
        // idle the transport holds the popup's web view, so the new window lives in the popup.
        WebView.WebViewTransport transport = page.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);

        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, created));
        idle();
        assertSame(find(popup(), GSWebView.class), transport.getWebView());
    }

    @Test
    public void updateDialogOpensTheApkOrTheTeachPage() throws Exception {
        GameActivity activity = Game.start();
        // The check follows the installer package name: none at first, then com.android.vending,
        // the Play Store's package.
        assertFalse(GSUpdateAPK.checkIsDownloadFromGooglePlay(activity));
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertTrue(GSUpdateAPK.checkIsDownloadFromGooglePlay(activity));

        // The cast to Object makes Java pass the string array as one argument instead of spreading
        // it as varargs: message, APK URL, help page URL.
        Game.call(GSDeviceInfo.class, "needUpdateGame", (Object) new String[] {"New version!", "https://dl.example/slots.apk", "https://dl.example/how.html"});
        idle();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version!", shadowOf(update).getMessage());
        // Positive starts an activity for the APK URL; the same dialog's neutral button then opens
        // the help page in the popup.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://dl.example/slots.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        update.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("https://dl.example/how.html", shadowOf(find(popup(), GSWebView.class)).getLastLoadedUrl());
    }
}

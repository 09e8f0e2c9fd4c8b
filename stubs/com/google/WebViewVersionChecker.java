/*
 * Stand-in for the WebView version checker (not served): Android System WebView 53 has the known
 * Certificate Transparency fault, so that major version is reported as the problem.
 */
package com.google;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

public class WebViewVersionChecker {
    private static final String PLAY_STORE = "com.android.vending";

    public static boolean currentWebViewHasCTProblem() {
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        return webView != null && webView.versionName != null && webView.versionName.startsWith("53.");
    }

    public static boolean hasPlayStore(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void invokePlayStoreToUpdateWebView(Context context) {
        PackageInfo webView = WebView.getCurrentWebViewPackage();
        String id = webView != null ? webView.packageName : "com.google.android.webview";
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
    }
}

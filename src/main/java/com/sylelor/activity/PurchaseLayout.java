/*
 * A FrameLayout over the game that carries out the purchase messages the activity passes to
 * handleMessage. Billing calls go through PurchaseIabHelper's shared helper, and their results,
 * such as consume codes and product details, go back to native code on the GL thread through
 * notifyGame. The layout also toggles a centred progress bar and adds or removes a full-screen
 * popup web layout, keeping at most one popup at a time.
 */
package com.sylelor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.godgame.purchaseV3.GodGameIabHelper;
import com.sylelor.GSNativeMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Full-screen layer over the game for the game's purchase messages: Google Play billing, the
 * purchase progress, the popup web window and the pages it opens outside the game.
 */
public class PurchaseLayout extends FrameLayout {
    private final ProgressBar mProgressBar;
    private GSWebViewPopupLayout mPopupLayout;

    public PurchaseLayout(Context context) {
        super(context);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void handleMessage(Message msg) {
        final Context context = getContext();
        // Fetched before the switch, so it is null until a PURCHASE_GOOGLE_IAB_SETUP message has
        // been handled.
        final GodGameIabHelper iabHelper = PurchaseIabHelper.getInstance(context).getIabHelper();
        // Unknown ids throw here, because GodGameMessages.valueOf does not range-check.
        switch (GameInstance.GodGameMessages.valueOf(msg.what)) {
        case PURCHASE_GOOGLE_IAB_SETUP:
            PurchaseIabHelper.getInstance(context).setup();
            break;
        case PURCHASE_GOOGLE_IAB_START:
            // The layout's context must be an Activity, since the purchase flow starts an activity
            // for a result.
            iabHelper.launchPurchaseFlow((Activity) context, (String) msg.obj);
            break;
        case PURCHASE_GOOGLE_IAB_RESULT:
            // msg.obj is the JSON that PurchaseIabHelper's listener built, passed on unchanged.
            notifyGame("NotifyGoogleIabResult", (String) msg.obj);
            break;
        case PURCHASE_GOOGLE_IAB_CONSUME: {
            final String purchaseToken = (String) msg.obj;
            // consume is a synchronous binder call, so it runs off the main thread and the game
            // receives the code as text, e.g. "0".
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyGame("NotifyGoogleIabConsume", String.valueOf(iabHelper.consume(purchaseToken)));
                }
            }).start();
            break;
        }
        case PURCHASE_SKUDETAIL_REQUEST: {
            // msg.obj is a JSON array of product ids; the game gets the JSON array of their details.
            final ArrayList<String> skus = new ArrayList<String>();
            // A parse error keeps the ids read so far, so malformed input usually asks for an
            // empty list.
            try {
                JSONArray ids = new JSONArray((String) msg.obj);
                for (int i = 0; i < ids.length(); i++) {
                    skus.add(ids.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> details = iabHelper.querySkuDetails(skus);
                    // The list's toString joins the JSON texts with ", " inside brackets, which
                    // forms a JSON array, e.g. "[{...}, {...}]". An unavailable service sends
                    // "[]".
                    notifyGame("NotifyGoogleIabSkuDetails", details == null ? "[]" : details.toString());
                }
            }).start();
            break;
        }
        case PURCHASE_PROGRESS_SHOW:
            // arg1 1 shows the bar, and any other value hides it.
            mProgressBar.setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
            break;
        case PURCHASE_JSCMD_BROWSER:
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj)));
            break;
        case PURCHASE_JSCMD_SMSAPP:
            // Reposted as another message id so the activity's processor can handle opening the
            // messages app.
            GameInstance.postMessage(GameInstance.GodGameMessages.OPEN_THE_MESSAGES_APPLICATION.ordinal(), 0, 0, null);
            break;
        case PURCHASE_JSCMD_GO_PLAY:
            // A market: link to this game's own listing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            break;
        case PURCHASE_OPEN_TEACHWINDOW:
            openPopupWindow(msg.obj);
            break;
        case PURCHASE_CLOSE_POPWINDOW:
            closePopupWindow();
            break;
        default:
            break;
        }
    }

    /**
     * target is the URL to load, or the message of a page's new window (whose obj is the
     * WebViewTransport), which then opens in the popup. A popup already open is replaced.
     */
    private void openPopupWindow(Object target) {
        // Any popup already open is removed first, so at most one is ever attached.
        closePopupWindow();
        mPopupLayout = new GSWebViewPopupLayout(getContext());
        OnClickListener close = new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        };
        // A Message target comes from a page opening a new window, and its obj must be the
        // WebViewTransport.
        if (target instanceof Message) {
            mPopupLayout.setWebViewTransport((WebView.WebViewTransport) ((Message) target).obj, close);
            ((Message) target).sendToTarget();
        } else {
            mPopupLayout.setWebViewURL((String) target, close);
        }
        // Added last so it draws over the progress bar and fills the layer.
        addView(mPopupLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void closePopupWindow() {
        if (mPopupLayout != null) {
            removeView(mPopupLayout);
            mPopupLayout = null;
        }
    }

    /**
     * Callable from worker threads, since the native call always runs on the GL thread.
     */
    private static void notifyGame(final String key, final String value) {
        GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                GSNativeMethod.postNotificationMessageWithValue(key, value);
            }
        });
    }
}

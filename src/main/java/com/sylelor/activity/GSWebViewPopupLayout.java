/*
 * Builds a popup in code: a rounded translucent frame, a scrolling title bar, a close button at
 * the top right, and a GSWebView that fills the rest. Every constructor calls initialize, so the
 * views exist before setWebViewURL or setWebViewTransport attach the close listener and content.
 * The page title feeds the title bar, and pressing back on the page posts the close-popup message.
 * The web view is destroyed when the layout leaves its window, so no live WebView stays behind
 * after removal.
 */
package com.sylelor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class GSWebViewPopupLayout extends FrameLayout {

    private GSWebView mWebView;
    private TextView mTitleTextView;
    private ImageView mCloseImageView;

    public GSWebViewPopupLayout(Context context) {
        super(context);
        initialize(context);
    }

    public GSWebViewPopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public GSWebViewPopupLayout(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mWebView.destroy();
    }

    public void setWebViewTransport(WebView.WebViewTransport transport,
                                    OnClickListener closeCallback) {
        mCloseImageView.setOnClickListener(closeCallback);
        // Fills the transport with this popup's web view, which is the object WebView's
        // multiple-window support expects when a page opens a new window.
        transport.setWebView(mWebView);
    }

    public void setWebViewURL(String url, OnClickListener closeCallback) {

        mCloseImageView.setOnClickListener(closeCallback);

        mWebView.loadUrl(url);
        // A transparent background lets the rounded translucent frame show wherever the page draws
        // no background.
        mWebView.setBackgroundColor(0x00000000); // Transparent background.
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initialize(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // dp values are scaled by screen density and then truncated. At density 2.0, 6 dp is 12
        // px, 24 dp is 48 px and 4 dp is 8 px. The 6 dp value serves as both the padding and the
        // corner radius.
        final int margins = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        final int titlePixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, dm);
        final int titlePaddingPixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        final RelativeLayout root = new RelativeLayout(context);
        final GradientDrawable border = new GradientDrawable();
        border.setColor(0x99000000); // Background Color.
        border.setCornerRadius(margins);
        root.setBackgroundDrawable(border);
        root.setPadding(margins, margins, margins, margins);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, titlePixel);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mTitleTextView = new TextView(context);
        // The right padding equals the close button's width, so long titles stop before the button
        // that sits over the bar's right end.
        mTitleTextView.setPadding(titlePaddingPixel, 0, titlePixel, 0);
        mTitleTextView.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        mTitleTextView.setBackgroundColor(0xFF359AD6);
        mTitleTextView.setSingleLine();
        mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A value of -1 repeats the marquee forever. Scrolling also needs the view selected, which
        // happens when a title arrives.
        mTitleTextView.setMarqueeRepeatLimit(-1);
        mTitleTextView.setTextSize(14);
        mTitleTextView.setTextColor(0xFFFFFFFF);
        // This id is what lets the web view's BELOW rule place it under the title bar.
        mTitleTextView.setId(1);
        root.addView(mTitleTextView, ViewGroup.LayoutParams.MATCH_PARENT,
                titlePixel);

        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(
                titlePixel, titlePixel);
        closeLayout
                .addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        mCloseImageView = new ImageView(context);
        mCloseImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCloseImageView.setImageResource(android.R.drawable.btn_dialog);
        root.addView(mCloseImageView, closeLayout);

        RelativeLayout.LayoutParams wlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        wlp.addRule(RelativeLayout.BELOW, mTitleTextView.getId());

        mWebView = new GSWebView(context);
        // With swallowing off, pressing back on the page posts the close-popup message instead of
        // going to the game view.
        mWebView.setSwallowKey(false);
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        // A wide viewport together with overview mode makes pages laid out for a desktop width
        // zoom out to fit the popup.
        settings.setUseWideViewPort(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleTextView.setText(title);
                mTitleTextView.setSelected(true); // 而且必须选中
            }
        });
        mWebView.setWebViewClient(new WebViewClient()); // 避免重定向后打开系统浏览器
        root.addView(mWebView, wlp);

        // Adds the root layout to the top-level view
        final LayoutParams rootLayout = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        this.addView(root, rootLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the frame, so it does not pass through to views behind
        // the popup.
        return true;
    }

}

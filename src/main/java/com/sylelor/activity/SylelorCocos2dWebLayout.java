/*
 * Wraps a WebView and a progress bar in a RelativeLayout and turns special URLs in the page into
 * native actions: alerts and confirm dialogs built from the URL, game notifications posted on the
 * GL thread, and socket strings. Each loadURL or loadContent call destroys the WebView and builds
 * a new one with recreateWebView. Settings and clients are reapplied, but margins or frames set
 * earlier are lost, so they must be set after loading. The layout starts hidden, and setIsVisible
 * hides it for a positive argument and shows it otherwise.
 */
package com.sylelor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sylelor.GSNativeMethod;
import com.sylelor.android.slots.R;
import com.godgame.ToolBox.CodeUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * JavaScript is enabled in recreateWebView, which is why this lint warning is suppressed.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SylelorCocos2dWebLayout extends RelativeLayout {
	private Context mContext;
	private AlertDialog.Builder mAlertDialogBuilder;
    private GSWebView mWebView;
    private GodGameWebViewClient mWebViewClient;
    private GodGameWebChromeClient mWebChromeClient;
    private ProgressBar mProgressBar;
    /**
     * When true, any URL that matches none of the special schemes opens in an external app instead
     * of the WebView.
     */
    private boolean mIsLaunchURLWithBrowser;
    
    private static void Log(String text){
        android.util.Log.println(android.util.Log.DEBUG, "GodGameWebLayout", text);
    }
    
    private class GodGameWebViewClient extends WebViewClient {
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		mProgressBar.setVisibility(ProgressBar.VISIBLE);
    		super.onPageStarted(view, url, favicon);
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		mProgressBar.setVisibility(ProgressBar.GONE);
    		super.onPageFinished(view, url);
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
    		// Schemes are found with indexOf, so a marker anywhere in the URL matches, and they
    		// are checked in this order; the first match wins. Every matched scheme returns true,
    		// so the WebView never loads it.
    		Resources resources = getContext().getResources();
    		
    		if (url.indexOf("alert://,") >= 0) {
    			String[] values = url.split(",");
    			if (values.length == 2) {
    				String text = URLDecoder.decode(url.replace("alert://,", ""));
    				AlertDialog alert = mAlertDialogBuilder.create();
    				alert.setMessage(text);
    				alert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(android.R.string.ok), (Message)null);
    				alert.show();
    			}
    			else if (values.length == 3) {
    				String text = URLDecoder.decode(values[2]);
    				AlertDialog alert = mAlertDialogBuilder.create();
    				alert.setMessage(text);
    				alert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(android.R.string.ok), (Message)null);
    				alert.show();
    				GSNativeMethod.sendSocketString("session_status [1]");
    			}
    			return true;
    		}
    		else if (url.indexOf("confirm://,") >= 0) {
    			final String[] values = url.split(",");
    			if (values.length > 2) {
    				String text = URLDecoder.decode(values[1]);
    				AlertDialog alert = mAlertDialogBuilder.create();
    				alert.setMessage(text);
    				alert.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(android.R.string.cancel), (Message)null);
    				alert.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GSNativeMethod.postNotificationMessageWithValue("NotifySetUrlInCrashlyticsLog", String.format("javascript:%s", values[2]));
							view.loadUrl(String.format("javascript:%s", values[2]));
						}
					} );
    				alert.show();
    			}
    			return true;
    		}
    		else if (url.indexOf("update://,") >= 0) {
    			// The socket string is sent at once on the UI thread, while the notification goes
    			// out on the GL thread.
    			GSNativeMethod.sendSocketString("session_status [1]");
    			GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						GSNativeMethod.postNotificationMessage("NotifyWebViewGetUpdateURL");
					}
				});
    			return true;
    		}
    		else if (url.indexOf("open_purchase://") >= 0) {
    			GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
    				@Override
    				public void run() {
    					GSNativeMethod.postNotificationMessage("NotifyEventOpenPurchase");
    				}
    			});
    			return true;
    		}
    		else if (url.indexOf("sylelor://") >= 0) {
    			String httpUrl = url.replace("sylelor://", "http://");
    			URL parsedUrl = null;
    			try {
					parsedUrl = new URL(httpUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} finally {
					if(parsedUrl != null) {
						final String query = parsedUrl.getQuery();
						if(query != null && query.length() > 0 ) {
    	   					GameInstance.getSharedInstance().runOnGLThread(new Runnable() {
    	   						@Override
    	   						public void run() {
    	   							GSNativeMethod.postNotificationMessageWithValue("NotifyWebViewAction", query);
    	   						}
	   				   		});
	   				 	}
					}
				}
    			return true;
    		}
    		else if (mIsLaunchURLWithBrowser) {
    			// Hands the URL to whichever app handles ACTION_VIEW.
    			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        		return true;
        	}
    		
    		return super.shouldOverrideUrlLoading(view, url);
    	}
    }
    
    private class GodGameWebChromeClient extends WebChromeClient {
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		mProgressBar.setProgress(newProgress);
    	}
    	
    	// A page's new window opens in the purchase layout's popup.
    	@Override
    	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    		// resultMsg travels with the message, and the handler that receives it must complete
    		// it with the new WebView. Returning true tells the WebView that a window is being
    		// created.
    		GameInstance.postMessage(GameInstance.GodGameMessages.PURCHASE_OPEN_TEACHWINDOW.ordinal(), 0, 0, resultMsg);
    		return true;
    	}
    }
    
    public SylelorCocos2dWebLayout(Context context) {
        super(context);
        initialize(context);
    }
    
    public SylelorCocos2dWebLayout(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        initialize(context);
    }
    
    public SylelorCocos2dWebLayout(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        initialize(context);
    }
    
    private void initialize(Context context) {
    	// The layout is inflated first so the progress bar exists. Both clients are created before
    	// recreateWebView attaches them.
    	LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	layoutInflater.inflate(R.layout.sylelor_cocos2d_web_layout, this);
    	mContext = context;
    	mProgressBar = findViewById(R.id.sylelor_cocos2d_web_layout_progressbar);
    	mAlertDialogBuilder = new AlertDialog.Builder(getContext());
    	mAlertDialogBuilder.setCancelable(false);
    	mWebChromeClient = new GodGameWebChromeClient();
    	mWebViewClient = new GodGameWebViewClient();
    	
    	recreateWebView();
    	
    	// 預設為不顯示的狀態
    	setVisibility(View.GONE);
		mIsLaunchURLWithBrowser = false;
    }

	
    @SuppressWarnings("deprecation")
	private void recreateWebView() {
		// The old view is removed, emptied and destroyed before its replacement is made, so only
		// one WebView is ever a child.
		if (mWebView != null) {
	        removeView(mWebView);
	        mWebView.removeAllViews();
	        mWebView.destroy();
	        mWebView = null;
		}
        
    	mWebView = new GSWebView(mContext);
    	// A colour of 0 is fully transparent, so the game shows through behind the page.
    	mWebView.setBackgroundColor(0);
    	mWebView.setWebChromeClient(mWebChromeClient);
    	mWebView.setWebViewClient(mWebViewClient);
    	addView(mWebView);
    	
    	WebSettings settings = mWebView.getSettings();
    	settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Multiple-window support is what makes pages call onCreateWindow.
		settings.setSupportMultipleWindows(true);
    	settings.setSupportZoom(false);
    	settings.setBuiltInZoomControls(false);
    	settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    	settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        CodeUtility.setViewLayerTypeHardwareAccelerated(mWebView, false);
	}
    
    public void onDestroy() {
    	// The reference is kept after destroy, so a later load still goes through recreateWebView,
    	// which destroys it again.
    	if(mWebView != null) mWebView.destroy();
    }
    
    public void loadURL(String url, boolean isLoadWithOverviewMode){
    	recreateWebView();
    	setUseWideViewPort(isLoadWithOverviewMode);
    	
    	mWebView.clearView();
    	
    	// An absolute path becomes a file URL, for example "/data/a.html" becomes
    	// "file:/data/a.html".
    	if (url.startsWith("/")) url = "file:" + url;
    	
    	mWebView.loadUrl(url);
    }
    
	public void loadContent(String content, boolean isLoadWithOverviewMode){
    	recreateWebView();
    	setUseWideViewPort(isLoadWithOverviewMode);
    	
    	mWebView.clearView();
		// A null base URL loads the HTML with no origin to resolve relative links against.
		mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}
	
	public void setIsLaunchURLWithBrowser(boolean isLaunchURLWithBrowser){
		mIsLaunchURLWithBrowser = isLaunchURLWithBrowser;
	}
	
    public void setWebViewMargins(float left, float top, float right, float bottom) {
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
    	// The float margins are truncated toward zero, for example 10.7 becomes 10.
    	params.setMargins((int)left, (int)top, (int)right, (int)bottom);
    	mWebView.setLayoutParams(params);
    }

    public void setWebViewFrames(int left, int top, int width, int height) {
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
    	// Only left and top margins are set; any right or bottom margin stays as it was.
    	params.width = width;
    	params.height = height;
    	params.leftMargin = left;
    	params.topMargin = top;
    	mWebView.setLayoutParams(params);
    }
    
    public void setIsVisible(int visible) {
    	// The flag works inverted: 1 hides the layout, while 0 or a negative value shows it. The
    	// same value then decides the touch handling.
    	if (visible > 0) {
    		setVisibility(View.GONE);
    	}
    	else {
    		setVisibility(View.VISIBLE);
    	}
    	
    	checkCustomerKeyboard(visible);
    }
    
    public void checkCustomerKeyboard( int nowPopVisible )
    {
    	if(nowPopVisible > 0 )
    	{
    		mWebView.setOnTouchListener(null);
    	}
    	else
    	{
	    	// While shown, the WebView takes focus, and every touch down or up gets focus back if
	    	// it was lost. The listener returns false, so the WebView still handles the touch
	    	// itself.
	    	mWebView.requestFocus(View.FOCUS_DOWN);
	    	mWebView.setOnTouchListener( new OnTouchListener() { 
		    	public boolean onTouch(View v, MotionEvent event) 
		    	{
		    		switch (event.getAction()) 
		    		{ 
		    		case MotionEvent.ACTION_DOWN: 
		    		case MotionEvent.ACTION_UP: 
		    			if (!v.hasFocus())
		    				v.requestFocus();
		    			break; 
		    		} 
		    		return false; 
		    	} 
	    	});
    	}
    }
    
    public boolean getIsVisible() {
    	// Returns true only for VISIBLE; both INVISIBLE and GONE give false.
    	if (getVisibility() == View.VISIBLE) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    
    public void setUseWideViewPort(boolean useWideViewPort) {
    	// Overview mode and wide viewport are always set together from the same flag.
    	mWebView.getSettings().setLoadWithOverviewMode(useWideViewPort);
    	mWebView.getSettings().setUseWideViewPort(useWideViewPort);
    }
}

/*
 * A WebView that takes over the back key. Depending on a flag, it either posts a close-popup
 * message to the game's handler or forwards the key to the Cocos2d-x GL view. Every other key goes
 * to the normal WebView handling.
 */
package com.sylelor.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GSWebView extends WebView {

    private Boolean mSwallowKey = true; // 是否吞掉返回键

    public GSWebView(Context context) {
        super(context);
    }

    public GSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwallowKey(Boolean b) {
        mSwallowKey = b;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both branches return true, so the WebView never uses back for its own page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mSwallowKey) {
                GameInstance.getSharedInstance()
                        .getHandler()
                        .obtainMessage(
                                GameInstance.GodGameMessages.PURCHASE_CLOSE_POPWINDOW
                                        .ordinal(), 0, 0, null).sendToTarget();
                return true;
            } else {
                Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, event);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

}

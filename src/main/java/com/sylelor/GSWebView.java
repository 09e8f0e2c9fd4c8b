/*
 * A web layout subclass that takes its context from GSGameInstance and keeps the listener that
 * hands strings and key results back to the game.
 */
package com.sylelor;

import android.widget.TextView;

import com.sylelor.activity.SylelorCocos2dWebLayout;

/**
 * The game's full-screen web layout: SylelorCocos2dWebLayout on the context that GSGameInstance
 * holds, which GameActivity fills first.
 */
public class GSWebView extends SylelorCocos2dWebLayout {
    private final GSWebViewBase.IGSWebViewListener mListener;

    public GSWebView(GSWebViewBase.IGSWebViewListener listener) {
        // GSGameInstance must hold a context before this constructor runs.
        super(GSGameInstance.getSharedInstance().getContext());
        mListener = listener;
    }

    /**
     * Adds an empty text view to the layout.
     */
    public void addMenuDummyTextView() {
        addView(new TextView(getContext()));
    }
}

/*
 * Wraps the listener interface through which the game's web layout reports back.
 */
package com.sylelor;

/**
 * What the game's web layout hands back to the game.
 */
public class GSWebViewBase {
    public interface IGSWebViewListener {
        void sendString(String string);

        void onKeyDownSwallowKeyNO();
    }
}

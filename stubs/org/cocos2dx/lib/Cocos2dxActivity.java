/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): its
 * content is an empty Cocos2dxGLSurfaceView, and nothing is rendered.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}

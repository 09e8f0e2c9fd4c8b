/* Stand-in for the Cocos2d-x engine's helper: runOnGLThread queues on the stand-in GL view. */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }
}

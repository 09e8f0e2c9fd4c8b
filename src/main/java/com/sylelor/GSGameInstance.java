/*
 * Process-wide holder for the GLSurfaceView, Activity and Context set by init, with helpers that
 * post Runnables to the GL thread or the UI thread. The fields are static, so every instance
 * shares them; getSharedInstance creates the single instance lazily under a class lock.
 */
package com.sylelor;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

public class GSGameInstance {
	private static GSGameInstance sharedInstance;
	
	private static GLSurfaceView mGlSurfaceView;
	private static Activity mActivity;
	private static Context mContext;
	
	private static final String TAG = "GSGameInstance";
	private static final String TAG_ALL = "AllDebugInfo";
	public static final boolean DEBUG_LOG = false;
	public static final boolean DEBUG_LOG_ALL = false;
	
	public static void Log(int logPriority,String TAG,String msg){
	}
	public static GSGameInstance getSharedInstance(){
		if(sharedInstance == null){
			synchronized (GSGameInstance.class) {
				if(sharedInstance == null){
					sharedInstance = new GSGameInstance();
				}
			}
		}
		return sharedInstance;
	}
	
	public void init(GLSurfaceView glsurfaceView,Activity activity ,Context context){
		setGLSurfaceView(glsurfaceView);
		setActivity(activity);
		setContext(context);
	}
	
	public GLSurfaceView getGLSurfaceView() {
		return mGlSurfaceView;
	}
	public void setGLSurfaceView(GLSurfaceView gLSurfaceView) {
		mGlSurfaceView = gLSurfaceView;
	}

	
	public Activity getActivity() {
		return mActivity;
	}
	private void setActivity(Activity activity) {
		mActivity = activity;
	}


	public Context getContext() {
		return mContext;
	}
	private void setContext(Context context) {
		mContext = context;
	}
	
	public void runOnGLThread(Runnable action){
		// Before init has set the view, the action is dropped without running; runOnUIThread does
		// the same with no activity.
		if(mGlSurfaceView != null){
			mGlSurfaceView.queueEvent(action);
		}
	}
	
	public void runOnUIThread(Runnable action){
		if(mActivity != null){
			mActivity.runOnUiThread(action);
		}
	}
}

/*
 * Static bridge to native code. Only getSafeNativeLocalizedString has a Java body; it returns def
 * unless the flag is true and the native lookup returns without an Exception.
 */
package com.sylelor;

public class GSNativeMethod {
    static public boolean s_UseNativeLocalizedString = false;

    static public String getSafeNativeLocalizedString(String account, String def) {
		String s_ret = def;
		
		if (s_UseNativeLocalizedString) {
			try {
				// An Exception from the native call leaves s_ret as def; an Error is not caught.
				s_ret = getNativeLocalizedString(account);
			}
			catch (Exception e) {
			}
		}
		return s_ret;
	}
	static public native String getNativeLocalizedString(String account);
	static public native boolean getSocketIsOnline();
	static public native void sendSocketString(String jsonStr);
	static public native void receiveSocketString(String event, String jsonStr);
	static public native void notifyTargetSocketResult(String uiml_javascript);
	static public native void postNotificationMessage(String msg);
	static public native void postNotificationMessageWithValue(String msg, String value);
}

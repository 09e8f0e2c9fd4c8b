/* Stand-in for the Cocos2d-x Facebook plugin: no plugin is loaded (GSFacebook does the sign-in). */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;

public class FacebookWrapper {
    public static void onCreate(Activity activity) {
    }

    public static void onAcitivityResult(int requestCode, int resultCode, Intent data) {
    }
}

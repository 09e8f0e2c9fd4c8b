/*
 * Stand-in for the game's native (C++) side, which is not part of this project: one Robolectric
 * shadow per class with native methods, listed in robolectric.properties. Each logs its call under
 * the tag "GameNative" and returns the type's default.
 */
package com.sylelor.nativeside;

import android.util.Log;

import com.sylelor.GSCodaPay;
import com.sylelor.GSDeviceInfo;
import com.sylelor.GSFacebook;
import com.sylelor.GSMimopay;
import com.sylelor.GSNativeMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class GameNativeSide {
    static void call(String call) {
        Log.i("GameNative", call);
    }

    @Implements(GSNativeMethod.class)
    public static class NativeMethod {
        @Implementation
        protected static String getNativeLocalizedString(String account) {
            call("GSNativeMethod.getNativeLocalizedString(" + account + ")");
            return null;
        }

        @Implementation
        protected static boolean getSocketIsOnline() {
            call("GSNativeMethod.getSocketIsOnline()");
            return false;
        }

        @Implementation
        protected static void sendSocketString(String jsonStr) {
            call("GSNativeMethod.sendSocketString(" + jsonStr + ")");
        }

        @Implementation
        protected static void receiveSocketString(String event, String jsonStr) {
            call("GSNativeMethod.receiveSocketString(" + event + ", " + jsonStr + ")");
        }

        @Implementation
        protected static void notifyTargetSocketResult(String script) {
            call("GSNativeMethod.notifyTargetSocketResult(" + script + ")");
        }

        @Implementation
        protected static void postNotificationMessage(String msg) {
            call("GSNativeMethod.postNotificationMessage(" + msg + ")");
        }

        @Implementation
        protected static void postNotificationMessageWithValue(String msg, String value) {
            call("GSNativeMethod.postNotificationMessageWithValue(" + msg + ", " + value + ")");
        }
    }

    @Implements(GSCodaPay.class)
    public static class CodaPay {
        @Implementation
        protected static void onHandleResult() {
            call("GSCodaPay.onHandleResult()");
        }

        @Implementation
        protected static void onHandleClose() {
            call("GSCodaPay.onHandleClose()");
        }
    }

    @Implements(GSMimopay.class)
    public static class Mimopay {
        @Implementation
        protected static void onMimopaySuccessful(String moneyAmount) {
            call("GSMimopay.onMimopaySuccessful(" + moneyAmount + ")");
        }

        @Implementation
        protected static void onMimopayFault(String errorMessage) {
            call("GSMimopay.onMimopayFault(" + errorMessage + ")");
        }

        @Implementation
        protected static void onMimopayResult() {
            call("GSMimopay.onMimopayResult()");
        }
    }

    @Implements(GSFacebook.class)
    public static class Facebook {
        @Implementation
        protected static void facebookDidLogin() {
            call("GSFacebook.facebookDidLogin()");
        }
    }

    @Implements(GSDeviceInfo.class)
    public static class DeviceInfo {
        @Implementation
        protected static void clearNotifyID() {
            call("GSDeviceInfo.clearNotifyID()");
        }
    }
}

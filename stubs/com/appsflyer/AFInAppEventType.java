/* Stand-in for the AppsFlyer attribution SDK's event names. */
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}

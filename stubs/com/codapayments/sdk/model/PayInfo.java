/* Stand-in for the CodaPay SDK's payment request. */
package com.codapayments.sdk.model;

import java.util.ArrayList;
import java.util.HashMap;

public class PayInfo {
    private final String mOrderId;
    private final ArrayList<ItemInfo> mItems;

    public PayInfo(String apiKey, String orderId, short country, short currency, String environment,
                   ArrayList<ItemInfo> items, HashMap<String, String> profile) {
        mOrderId = orderId;
        mItems = items;
    }

    @Override
    public String toString() {
        return "order " + mOrderId + " " + mItems;
    }
}

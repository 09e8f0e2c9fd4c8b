/* Stand-in for the CodaPay SDK's item. */
package com.codapayments.sdk.model;

public class ItemInfo {
    private final String mCode;
    private final double mPrice;

    public ItemInfo(String code, String name, double price, short quantity) {
        mCode = code;
        mPrice = price;
    }

    @Override
    public String toString() {
        return mCode + " " + mPrice;
    }
}

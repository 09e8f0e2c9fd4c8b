/* Stand-in for the CodaPay SDK's payment result: only unpaid results are made here. */
package com.codapayments.sdk.model;

public class PayResult {
    private final int mResultCode;
    private final String mResultDesc;

    public PayResult(int resultCode, String resultDesc) {
        mResultCode = resultCode;
        mResultDesc = resultDesc;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultDesc() {
        return mResultDesc;
    }

    public String getResultHeader() {
        return mResultDesc;
    }

    public double getTotalPrice() {
        // Always 0 here; the SDK reports the charged total.
        return 0;
    }

    public long getTxnId() {
        return 0;
    }
}

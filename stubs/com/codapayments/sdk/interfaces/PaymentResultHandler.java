/* Stand-in for the CodaPay SDK's result handler. */
package com.codapayments.sdk.interfaces;

import com.codapayments.sdk.model.PayResult;

public interface PaymentResultHandler {
    void handleResult(PayResult result);

    void handleClose(PayResult result);
}

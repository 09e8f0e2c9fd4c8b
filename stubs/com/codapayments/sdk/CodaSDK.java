/*
 * Stand-in for the CodaPay carrier billing SDK (a billing service, not rebuilt here): every payment
 * answers unpaid, through the handler's handleClose with a failure code.
 */
package com.codapayments.sdk;

import android.content.Context;
import android.util.Log;

import com.codapayments.sdk.interfaces.PaymentResultHandler;
import com.codapayments.sdk.model.PayInfo;
import com.codapayments.sdk.model.PayResult;

public class CodaSDK {
    public static final int RESULT_NOT_PAID = 1;
    private final Class<? extends PaymentResultHandler> mHandlerClass;

    private CodaSDK(Class<? extends PaymentResultHandler> handlerClass) {
        mHandlerClass = handlerClass;
    }

    public static CodaSDK getInstance(Context context, Class<? extends PaymentResultHandler> handlerClass) {
        return new CodaSDK(handlerClass);
    }

    public void pay(PayInfo payInfo) {
        Log.i("CodaSDK", "pay " + payInfo);
        try {
            // Every payment closes at once as unpaid on a fresh handler, where the CodaPay SDK
            // first opens its payment screen.
            mHandlerClass.newInstance().handleClose(new PayResult(RESULT_NOT_PAID, "no carrier billing here: not paid"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

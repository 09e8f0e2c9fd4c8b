/*
 * Stand-in for the Mimopay carrier billing SDK (a billing service, not rebuilt here): every payment
 * answers unpaid, through the listener's onReturn with "ERROR".
 */
package com.mimopay;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class Mimopay {
    private final String mOrderId;
    private final MimopayInterface mListener;

    public Mimopay(Context context, String userId, String merchantCode, String productName, String orderId,
                   String secretKeyGateway, String secretKeyStaging, String currency, MimopayInterface listener) {
        mOrderId = orderId;
        mListener = listener;
    }

    /**
     * Both switches are ignored in this stub; the SDK uses them to choose the live gateway and to
     * turn on logging.
     */
    public void enableGateway(boolean enable) {
    }

    public void enableLog(boolean enable) {
    }

    public void executeUPointAirtime(String amount) {
        notPaid("UPoint", amount);
    }

    public void executeTriAirtime(String amount) {
        notPaid("Tri", amount);
    }

    public void executeIndosatAirtime(String amount) {
        notPaid("Indosat", amount);
    }

    private void notPaid(String channel, String amount) {
        Log.i("Mimopay", channel + " airtime " + amount + " for order " + mOrderId);
        mListener.onReturn("ERROR", new ArrayList<String>(Arrays.asList("no carrier billing here: not paid")));
    }
}

/*
 * Stand-in for Google Play services' advertising id client: there are no Play services here, so
 * asking for the id always reports them unavailable.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    public static final class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException(1);
    }
}

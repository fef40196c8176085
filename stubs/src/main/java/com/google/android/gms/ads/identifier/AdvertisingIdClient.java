/*
 * Stand-in for Google Play services' advertising id client (outside code that is not served
 * here). It answers as a device without Play services: no advertising id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        Log.i("AdvertisingIdClient", "advertising id asked for " + context.getPackageName() + ": Play services missing");
        throw new GooglePlayServicesNotAvailableException(1);
    }

    public static class Info {
        private final String mId;

        public Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}

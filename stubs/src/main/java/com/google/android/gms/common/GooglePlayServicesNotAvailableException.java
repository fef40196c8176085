/*
 * Stand-in for Google Play services' exception (outside code that is not served here): thrown
 * by the advertising id stand-in, as on a device without Play services.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services are not available (" + errorCode + ")");
    }
}

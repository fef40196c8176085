/*
 * Stand-in for the AppsFlyer SDK (an attribution service, not rebuilt here): it logs its start
 * and each event it is given, with its values, and keeps nothing.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance_ = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance_;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, eventValues == null ? eventName : eventName + " " + eventValues);
    }
}

/*
 * Singleton holding one FirebaseAnalytics instance made by init; both log overloads send through
 * it, so init must run before any log call.
 */
package com.sdk.game.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the SDK's events to Firebase Analytics.
 */
public class FirebaseManager {
    private static final FirebaseManager instance_ = new FirebaseManager();
    private FirebaseAnalytics mFirebaseAnalytics;

    public static FirebaseManager getInstance() {
        return instance_;
    }

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void log(Activity activity, String event) {
        log(activity, event, null);
    }

    public void log(Activity activity, String event, Bundle bundle) {
        // A null bundle, as the two-argument overload passes, logs the event with no parameters.
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}

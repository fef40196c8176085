/*
 * Process-wide holder of one Context. getApplicationContext returns null until
 * setApplicationContext has run, and HardwareWrapper reads it, so it must be set first.
 */
package com.sdk.game.helper;

import android.content.Context;

public class ApplicationContextHelper {
    private static final ApplicationContextHelper instance_ = new ApplicationContextHelper();
    private Context mApplicationContext;

    public static ApplicationContextHelper getInstance() {
        return instance_;
    }

    public void setApplicationContext(Context context) {
        mApplicationContext = context;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }
}

/*
 * Singleton around AppsFlyerLib: init stores the context and starts the library. Both log
 * overloads then send events with that stored context, so init must run first.
 */
package com.sdk.game.helper;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * Hands the SDK's events to AppsFlyer, started with the dev key of configure.json.
 */
public class AppsFlyerManager {
    private static final AppsFlyerManager instance_ = new AppsFlyerManager();
    private Context mContext;

    public static AppsFlyerManager getInstance() {
        return instance_;
    }

    public void init(Context context) {
        mContext = context;
        // The second argument is the conversion listener; none is passed.
        AppsFlyerLib.getInstance().init(ToolManager.getInstance().getConfigModel().getAppsflyerKey(), null, context);
        AppsFlyerLib.getInstance().start(context);
    }

    public void log(String event) {
        // A null map sends the event with no values.
        log(event, null);
    }

    public void log(String event, Map<String, Object> values) {
        AppsFlyerLib.getInstance().logEvent(mContext, event, values);
    }
}

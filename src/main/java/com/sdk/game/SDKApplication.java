package com.sdk.game;

import android.app.Application;
import android.util.Log;

import com.sdk.game.open.exception.ParametersException;

/**
 * The game's Application can extend this one, or call SDK.applicationOnCreate itself.
 */
public class SDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            SDK.applicationOnCreate(this);
        } catch (ParametersException e) {
            Log.e("SDKApplication", e.getMessage());
        }
    }
}

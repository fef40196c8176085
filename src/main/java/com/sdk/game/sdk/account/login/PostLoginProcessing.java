package com.sdk.game.sdk.account.login;

import android.app.Activity;

import com.sdk.game.sdk.event.SDKEventReceiver;
import com.sdk.game.sdk.manager.ModuleManager;

/**
 * Attached while the login screen is open: once the player is logged in (10004) or the guest is
 * bound (22), the floater is shown on the activity that opened the login screen.
 */
public class PostLoginProcessing extends SDKEventReceiver {
    private final Activity mActivity;

    public PostLoginProcessing(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onEvent(int event, Object... args) {
        if (event == 10004 || event == 22) {
            ModuleManager.getInstance().createAssistor(mActivity);
            ModuleManager.getInstance().showAssistor();
        }
    }
}

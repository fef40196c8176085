package com.sdk.game.sdk.initialize;

import android.app.Activity;

import com.sdk.game.event.EventPublisher;
import com.sdk.game.helper.LogManager;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.permissions.PermissionsDispatcherHelper;
import com.sdk.game.util.AppUtil;

/**
 * The last step of initialize, once the advertising id and the init answer are in.
 */
public class Initialize {

    public Initialize(Activity activity) {
        if (ModuleManager.getInstance().isFirstRun()) {
            LogManager.getInstance().firstRun(activity);
            AppUtil.setItem(activity, "install", false);
        }
        ModuleManager.setInitialized(2);
        EventPublisher.instance().publish(1, "init success");
        PermissionsDispatcherHelper.requestNotificationPermission();
    }
}

/*
 * Static facade that forwards each call to the ModuleManager singleton; showCustomer first takes
 * the customer URL from the init model held by ToolManager.
 */
package com.sdk.game;

import android.app.Activity;
import android.content.Context;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.open.exception.ParametersException;
import com.sdk.game.sdk.manager.ModuleManager;

/**
 * The game's static entry. Everything else is reached through ModuleManager.getInstance().
 */
public class SDK {

    /**
     * SDKApplication calls this from its onCreate and logs the ParametersException it may throw.
     */
    public static void applicationOnCreate(Context context) throws ParametersException {
        ModuleManager.getInstance().applicationOnCreate(context);
    }

    public static void setRegion(Activity activity, String region) {
        ModuleManager.getInstance().setRegion(activity, region);
    }

    public static void showCustomer(Activity activity) {
        ModuleManager.getInstance().toCustomer(activity, ToolManager.getInstance().getInitModel().getCustomerUrl());
    }
}

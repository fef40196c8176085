package com.sdk.game.sdk.ui;

import android.app.Activity;

import com.sdk.game.util.DynamicResource;

/**
 * The recharge help page: a FloaterActivity with its own title.
 */
public class RechargeHelperActivity extends FloaterActivity {

    public static void startActivity(Activity activity, String url) {
        start(activity, RechargeHelperActivity.class, url, DynamicResource.getString(activity, "xmsdk_recharge_help"));
    }
}

/*
 * Reads the channel number from the application's manifest meta-data. It uses the context stored
 * in ApplicationContextHelper, which must therefore be set beforehand.
 */
package com.sdk.game.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class HardwareWrapper {
    private static final HardwareWrapper instance_ = new HardwareWrapper();

    public static HardwareWrapper getInstance() {
        return instance_;
    }

    /**
     * The int meta-data xmsdk_channel of the application's manifest, 0 when absent.
     */
    public int getPackageChannel() {
        Context context = ApplicationContextHelper.getInstance().getApplicationContext();
        try {
            // Without GET_META_DATA, the returned ApplicationInfo carries no metaData bundle.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt also falls back to 0 when the key holds a value of another type.
            return info.metaData == null ? 0 : info.metaData.getInt("xmsdk_channel", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

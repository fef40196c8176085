package com.sdk.game.sdk.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sdk.game.helper.GameActivityHelper;
import com.sdk.game.util.AppUtil;

/**
 * The notification permission (Android 13 and later), asked on the game's activity: its result
 * comes back through the game's onRequestPermissionsResult, which hands it on to
 * ModuleManager.onRequestPermissionsResult.
 */
public class PermissionsDispatcherHelper {
    public static final int REQUEST_NOTIFICATION = 0x5d01;
    private static final String REFUSED_KEY = "notification_refused";

    /**
     * Asks unless granted already or refused before.
     */
    public static void requestNotificationPermission() {
        Activity activity = GameActivityHelper.getInstance().getGameActivity();
        if (Build.VERSION.SDK_INT < 33 || activity == null
                || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                || (Boolean) AppUtil.getItem(activity, REFUSED_KEY, false)) {
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATION);
    }

    /**
     * A refusal of the SDK's request is stored so that it is not asked again. Other request codes
     * are the game's own.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_NOTIFICATION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            AppUtil.setItem(activity, REFUSED_KEY, true);
        }
    }
}

/*
 * Shows Android toasts through one eagerly created shared instance; two-argument show uses the
 * short duration, and the three-argument form passes its duration to Toast.makeText.
 */
package com.sdk.game.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static final ToastUtil instance_ = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance_;
    }

    public void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}

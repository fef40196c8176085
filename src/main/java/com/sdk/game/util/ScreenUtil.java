/*
 * Screen helpers based on the display metrics. dip2px rounds to the nearest pixel: 3 dip at
 * density 1.5 gives 4.5 + 0.5, which is 5.
 */
package com.sdk.game.util;

import android.app.Activity;
import android.content.Context;

public class ScreenUtil {

    public static int widthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

/*
 * Stand-in for the optional forum plug-in (the Naver lounge community client that
 * ModuleManager.showForum loads by reflection), which is not served here. It opens nothing:
 * it toasts and logs the lounge it was given.
 */
package com.sdk.plugin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class Plug {

    public void init(Activity activity, String loungeId, String clientId, String clientKey) {
        Log.i("Plug", "forum asked for lounge " + loungeId + " with client " + clientId);
        Toast.makeText(activity, "Forum lounge " + loungeId, Toast.LENGTH_SHORT).show();
    }
}

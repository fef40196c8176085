/*
 * A minimal host activity for the SDK: it attaches one receiver that prints every event and starts
 * login on event 1. On create it sets the region and initializes. It forwards resume, pause,
 * destroy and permission results to ModuleManager.
 */
package com.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.sdk.game.SDK;
import com.sdk.game.sdk.event.SDKEventReceiver;
import com.sdk.game.sdk.manager.ModuleManager;

import java.util.Arrays;

/**
 * An example game: it does the host's part only. It prints each SDK event, forwards its
 * lifecycle and permission results, initializes the SDK and logs in once init succeeded.
 */
public class GameActivity extends Activity {
    private final SDKEventReceiver mReceiver = new SDKEventReceiver() {
        @Override
        public void onEvent(int event, Object... args) {
            System.out.println("SDK event " + event + " " + Arrays.toString(args));
            if (event == 1) {
                // Login needs this activity as its host, so the receiver, an inner instance,
                // passes GameActivity.this.
                ModuleManager.getInstance().login(GameActivity.this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initialize, so any event published during initialize reaches the
        // receiver.
        ModuleManager.getInstance().registeSDKEventReceiver(mReceiver);
        // Set before initialize, so the region is already stored when initialization runs.
        SDK.setRegion(this, "KR");
        ModuleManager.getInstance().initialize(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ModuleManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModuleManager.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told first and super.onDestroy runs last, so the SDK's cleanup sees the
        // activity before the framework tears it down.
        ModuleManager.getInstance().onDestroy(this);
        ModuleManager.getInstance().unregisterSDKEventReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ModuleManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}

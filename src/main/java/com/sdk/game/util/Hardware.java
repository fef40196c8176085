package com.sdk.game.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class Hardware {
    private static final String UUID_KEY = "uuid";

    /**
     * A random UUID, made on the first call and stored.
     */
    public static String getUUID(Context context) {
        String uuid = (String) AppUtil.getItem(context, UUID_KEY, "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            AppUtil.setItem(context, UUID_KEY, uuid);
        }
        return uuid;
    }

    /**
     * Reads the advertising id off the main thread and calls back on the main looper, with null
     * when it cannot be had.
     */
    public static void getGoogleAdid(final Activity activity, final AdidLister lister) {
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adid = null;
                try {
                    adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.w("Hardware", "no advertising id: " + e.getMessage());
                }
                final String result = adid;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        lister.onResult(result);
                    }
                });
            }
        }).start();
    }

    public interface AdidLister {
        void onResult(String adid);
    }
}

package com.sdk.game.helper;

import android.app.Activity;

/**
 * Holds the game's activity: requests whose results come back through the game's own callbacks
 * (runtime permissions) are made on it.
 */
public class GameActivityHelper {
    private static final GameActivityHelper instance_ = new GameActivityHelper();
    private Activity mGameActivity;

    public static GameActivityHelper getInstance() {
        return instance_;
    }

    public void setGameActivity(Activity activity) {
        mGameActivity = activity;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }
}

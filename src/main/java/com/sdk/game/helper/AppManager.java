package com.sdk.game.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * The wrong-password lockout: the fifth failed password login locks it for 300 seconds, counted
 * down on the main looper; then the failures count from zero again.
 */
public class AppManager {
    private static final int MAX_FAILURES = 5;
    private static final int LOCKOUT_SECONDS = 300;
    private static final AppManager instance_ = new AppManager();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTime--;
            if (mTime <= 0) {
                mTime = 0;
                mFailures = 0;
            } else {
                mHandler.postDelayed(this, 1000);
            }
            if (mLister != null) {
                mLister.update(mTime);
            }
        }
    };
    private int mFailures;
    private int mTime;
    private AppManagerCountdownLister mLister;

    public static AppManager getInstance() {
        return instance_;
    }

    /**
     * Counts one failed password login; the fifth starts the lockout. Failures during a lockout
     * are not counted.
     */
    public void pwdErrorCountDown() {
        if (mTime > 0) {
            return;
        }
        mFailures++;
        if (mFailures >= MAX_FAILURES) {
            mTime = LOCKOUT_SECONDS;
            mHandler.postDelayed(mTick, 1000);
            if (mLister != null) {
                mLister.start(mTime);
            }
        }
    }

    /**
     * Seconds of lockout left, 0 when none.
     */
    public int getTime() {
        return mTime;
    }

    public String displayTime() {
        return String.format(Locale.ROOT, "%02d:%02d", mTime / 60, mTime % 60);
    }

    public void setAppManagerCountdownLister(AppManagerCountdownLister lister) {
        mLister = lister;
    }

    public interface AppManagerCountdownLister {
        void start(int time);

        void update(int time);
    }
}

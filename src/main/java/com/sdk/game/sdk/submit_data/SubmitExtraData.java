/*
 * Sends one batch of play data, chosen by its data type, to the matching LogManager method, then
 * runs an optional callback. All the work happens in the constructor, so creating an instance is
 * the whole call.
 */
package com.sdk.game.sdk.submit_data;

import android.app.Activity;

import com.sdk.game.helper.LogManager;
import com.sdk.game.sdk.open.parameters.ExtraDataParameters;

/**
 * Hands the game's play data to the LogManager method of its data type.
 */
public class SubmitExtraData {

    public SubmitExtraData(Activity activity, ExtraDataParameters parameters, Runnable onSubmitted) {
        LogManager logManager = LogManager.getInstance();
        // Types 1 to 11 each pick one method. Any other value, including 0 when the type was never
        // set, logs nothing but still reaches the callback.
        switch (parameters.getDataType()) {
            case 1:
                logManager.roleCreate(activity, parameters);
                break;
            case 2:
                logManager.roleLogin(activity, parameters);
                break;
            case 3:
                logManager.level(activity, parameters);
                break;
            case 4:
                logManager.firstPurchase(activity, parameters);
                break;
            case 5:
                logManager.maxPurchase(activity, parameters);
                break;
            case 6:
                logManager.joinGangs(activity, parameters);
                break;
            case 7:
                logManager.finishGuide(activity, parameters);
                break;
            case 8:
                logManager.clickStore(activity, parameters);
                break;
            case 9:
                logManager.addFriends(activity, parameters);
                break;
            case 10:
                logManager.acceptFriends(activity, parameters);
                break;
            case 11:
                logManager.gameTime(activity, parameters);
                break;
        }
        // Runs after the switch whether or not a method was called, on the calling thread. A null
        // callback is skipped.
        if (onSubmitted != null) {
            onSubmitted.run();
        }
    }
}

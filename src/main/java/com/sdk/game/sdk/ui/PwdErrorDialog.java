package com.sdk.game.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.sdk.game.helper.AppManager;
import com.sdk.game.util.DynamicResource;

/**
 * Tells the player that password login is locked after too many wrong passwords, and for how
 * long. Each button calls the listener and closes the dialog.
 */
public class PwdErrorDialog {

    public static Dialog createDialog(Activity activity, final PwdErrorDialogListener listener) {
        String message = DynamicResource.getString(activity, "xmsdk_pwd_error_countdown_1")
                + AppManager.getInstance().displayTime()
                + DynamicResource.getString(activity, "xmsdk_pwd_error_countdown_2");
        // AlertDialog dismisses itself after a button's listener has run.
        return new AlertDialog.Builder(activity)
                .setTitle(DynamicResource.getString(activity, "xmsdk_pwd_error_title"))
                .setMessage(message)
                .setNeutralButton(DynamicResource.getString(activity, "xmsdk_customer_title"),
                        (dialog, which) -> listener.onCustomer())
                .setPositiveButton(DynamicResource.getString(activity, "xmsdk_continue"),
                        (dialog, which) -> listener.onContinue())
                .setNegativeButton(DynamicResource.getString(activity, "xmsdk_exit"),
                        (dialog, which) -> listener.onExit())
                .create();
    }

    public interface PwdErrorDialogListener {
        void onCustomer();

        void onContinue();

        void onExit();
    }
}

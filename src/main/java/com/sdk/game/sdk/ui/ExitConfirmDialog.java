/*
 * Builds a dialog with no title bar, with continue and exit buttons found by resource name; each
 * button calls the listener. Neither button dismisses the dialog itself, and the default cancel
 * behaviour is left unchanged.
 */
package com.sdk.game.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.sdk.game.util.DynamicResource;

/**
 * Asks whether to leave the game: "continue" and "exit" call the listener, which dismisses it.
 */
public class ExitConfirmDialog extends Dialog {

    public interface ExitConfirmDialogListener {
        void onContinue();

        void onExit();
    }

    private ExitConfirmDialog(Activity activity) {
        super(activity);
    }

    public static ExitConfirmDialog createExitConfirmDialog(Activity activity, final ExitConfirmDialogListener listener) {
        ExitConfirmDialog dialog = new ExitConfirmDialog(activity);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DynamicResource.layout(activity, "xmsdk_dialog_exit_confirm"));
        dialog.findViewById(DynamicResource.id(activity, "btnContinue")).setOnClickListener(v -> listener.onContinue());
        dialog.findViewById(DynamicResource.id(activity, "btnExit")).setOnClickListener(v -> listener.onExit());
        return dialog;
    }
}

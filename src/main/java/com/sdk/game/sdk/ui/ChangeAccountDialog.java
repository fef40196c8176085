package com.sdk.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.sdk.game.util.DynamicResource;

/**
 * Shown while an account is about to be logged in automatically: the player may change the
 * account or continue at once. Cancelling (the back key) calls onCancel.
 */
public class ChangeAccountDialog extends Dialog {
    private final TextView mAccount;

    public ChangeAccountDialog(Context context, int theme, final OnChangeAccountDialogListener listener) {
        super(context, theme);
        setContentView(DynamicResource.layout(context, "xmsdk_dialog_change_account"));
        ((TextView) findViewById(DynamicResource.id(context, "tvTitle")))
                .setText(DynamicResource.getString(context, "xmsdk_auto_login"));
        mAccount = findViewById(DynamicResource.id(context, "tvAccount"));
        TextView change = findViewById(DynamicResource.id(context, "btnChangeAccount"));
        change.setText(DynamicResource.getString(context, "xmsdk_change_account"));
        change.setOnClickListener(v -> listener.onChangeAccount());
        TextView next = findViewById(DynamicResource.id(context, "btnContinue"));
        next.setText(DynamicResource.getString(context, "xmsdk_continue"));
        next.setOnClickListener(v -> listener.onContinue());
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> listener.onCancel());
    }

    /**
     * The account to be logged in.
     */
    public void setText(String text) {
        mAccount.setText(text);
    }

    public interface OnChangeAccountDialogListener {
        void onChangeAccount();

        void onContinue();

        void onCancel();
    }
}

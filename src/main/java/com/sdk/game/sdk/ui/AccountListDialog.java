/*
 * Builds the history dialog through a static factory. It loads the layout, fills texts by resource
 * name, connects the list to an AccountListAdapter and binds each button to the listener. Only
 * section rows react to a tap, passing their account to onAccountClick; a tap on a role row does
 * nothing. The sign-in buttons do not dismiss the dialog, so the listener decides when to close
 * it. The close text dismisses the dialog before calling onClose.
 */
package com.sdk.game.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.game.sdk.model.AccountListModel;
import com.sdk.game.sdk.ui.adapter.AccountListAdapter;
import com.sdk.game.util.DynamicResource;

import java.util.List;

/**
 * The device's history: its accounts with their roles, and a button for each way to sign in.
 * Tapping an account row picks that account; closing (or the back key) calls onClose.
 */
public class AccountListDialog extends Dialog {

    /**
     * Private, so instances come only from createAccountListDialog, which sets the content and
     * listeners before returning.
     */
    private AccountListDialog(Activity activity) {
        super(activity, DynamicResource.style(activity, "xmsdk_activity_login_style"));
    }

    /**
     * The listener must not be null: every click calls it without a check.
     */
    public static AccountListDialog createAccountListDialog(Activity activity, List<AccountListModel> accounts,
                                                            final AccountListDialogListener listener) {
        AccountListDialog dialog = new AccountListDialog(activity);
        dialog.setContentView(DynamicResource.layout(activity, "xmsdk_dialog_account_list"));
        dialog.text("tvTitle", "xmsdk_history_title");
        ListView list = dialog.findViewById(DynamicResource.id(activity, "lvAccounts"));
        final AccountListAdapter adapter = new AccountListAdapter(activity, accounts);
        list.setAdapter(adapter);
        // The row is fetched from the adapter by its position. A role row does nothing.
        list.setOnItemClickListener((parent, view, position, id) -> {
            AccountListModel item = adapter.getItem(position);
            if (item.getItemType() == AccountListAdapter.ITEM_TYPE.ITEM_TYPE_SECTION) {
                listener.onAccountClick(item.getAccount());
            }
        });
        dialog.text("btnGoogle", "xmsdk_type_google").setOnClickListener(v -> listener.onGoogleClick());
        dialog.text("btnFacebook", "xmsdk_type_facebook").setOnClickListener(v -> listener.onFacebookClick());
        dialog.text("btnApple", "xmsdk_type_apple").setOnClickListener(v -> listener.onAppleClick());
        dialog.text("btnNaver", "xmsdk_type_naver").setOnClickListener(v -> listener.onNaverClick());
        dialog.text("btnGuest", "xmsdk_guest_login").setOnClickListener(v -> listener.onGuestClick());
        dialog.text("tvClose", "xmsdk_close").setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClose();
        });
        dialog.setCanceledOnTouchOutside(false);
        // The back key cancels and calls onClose, and taps outside are ignored. The close button
        // uses dismiss, which does not fire this cancel listener, so onClose runs once per close
        // either way.
        dialog.setOnCancelListener(d -> listener.onClose());
        return dialog;
    }

    /**
     * Finds a view by its id name and sets its text from a string resource name. If the id is
     * missing from the layout, findViewById returns null and setText throws.
     */
    private TextView text(String id, String name) {
        TextView view = findViewById(DynamicResource.id(getContext(), id));
        view.setText(DynamicResource.getString(getContext(), name));
        return view;
    }

    public interface AccountListDialogListener {
        void onClose();

        void onAccountClick(String account);

        void onFacebookClick();

        void onGoogleClick();

        void onNaverClick();

        void onAppleClick();

        void onGuestClick();
    }
}

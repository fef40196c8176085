package com.sdk.game.sdk.ui.account;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sdk.game.helper.ToolManager;

/**
 * The guest's page: binds the guest to an account or a sign-in, or goes on playing as a guest.
 */
public class Bind extends AccountPage {
    private final TextView mAccount;
    private final View mChangeAccount;
    private OnBindListener mListener;

    public Bind(Activity activity) {
        super(activity, "xmsdk_bind");
        text("tvTitle", "xmsdk_bind_title");
        text("tvTip", "xmsdk_bind_tip");
        mAccount = find("tvAccount");
        button("btnBindAccount", "xmsdk_bind_account", () -> mListener.onBindAccount());
        button("btnGoogle", "xmsdk_type_google", () -> mListener.onBindGoogle());
        button("btnFacebook", "xmsdk_type_facebook", () -> mListener.onBindFacebook());
        button("btnApple", "xmsdk_type_apple", () -> mListener.onBindApple());
        button("btnContinue", "xmsdk_continue_game", () -> mListener.onContinueGame());
        mChangeAccount = button("tvChangeAccount", "xmsdk_change_account", () -> mListener.onChangeAccount());
    }

    public void setListener(OnBindListener listener) {
        mListener = listener;
    }

    /**
     * Shows the current user's name; setAccount may then name another guest.
     */
    public void reset() {
        setAccount(ToolManager.getInstance().getUserInfoModel().getDisplayName());
    }

    public void setAccount(String account) {
        mAccount.setText(account);
    }

    /**
     * While a logged-in guest binds from the game, changing the account is not offered.
     */
    public void setGuestBind(boolean guestBind) {
        mChangeAccount.setVisibility(guestBind ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onChangeLanguage(String language) {
        mListener.onChangeLanguage(language);
    }

    public interface OnBindListener {
        void onChangeLanguage(String language);

        void onBindAccount();

        void onBindApple();

        void onContinueGame();

        void onBindFacebook();

        void onBindGoogle();

        void onChangeAccount();

        void onClose();
    }
}

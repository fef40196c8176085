/*
 * A page with account and password fields that passes a checked LoginParametersHolder to its
 * listener when Bind is pressed. The other buttons and the language button only forward to the
 * listener, so the listener must be set before any click.
 */
package com.sdk.game.sdk.ui.account;

import android.app.Activity;
import android.widget.TextView;

import com.sdk.game.sdk.account.login.LoginParametersHolder;

/**
 * Binds the guest to a new account and password.
 */
public class BindXm extends AccountPage {
    private final TextView mAccount;
    private final TextView mPassword;
    private OnBindXmListener mListener;

    public BindXm(Activity activity) {
        super(activity, "xmsdk_bind_xm");
        text("tvTitle", "xmsdk_bind_account");
        mAccount = hint("etAccount", "xmsdk_account_hint");
        mPassword = hint("etPassword", "xmsdk_password_hint");
        button("btnBind", "xmsdk_bind", this::bind);
        button("tvBack", "xmsdk_back", () -> mListener.onClose());
        button("tvProtocol", "xmsdk_login_protocol_4", () -> mListener.onProtocolClick());
        button("tvTerms", "xmsdk_login_protocol_2", () -> mListener.onTermsClick());
    }

    public void setOnBindXmListener(OnBindXmListener listener) {
        mListener = listener;
    }

    /**
     * Empties both fields; their hints stay, because refresh() sets those separately.
     */
    public void reset() {
        mAccount.setText("");
        mPassword.setText("");
    }

    @Override
    protected void onChangeLanguage(String language) {
        mListener.onChangeLanguage(language);
    }

    private void bind() {
        // typedLogin trims the account and sets login type 1. If either field was empty it has
        // already shown a toast and returned null.
        LoginParametersHolder holder = typedLogin(mAccount, mPassword);
        if (holder != null) {
            mListener.onBindClick(holder);
        }
    }

    public interface OnBindXmListener {
        void onChangeLanguage(String language);

        void onBindClick(LoginParametersHolder loginParametersHolder);

        void onClose();

        void onProtocolClick();

        void onTermsClick();
    }
}

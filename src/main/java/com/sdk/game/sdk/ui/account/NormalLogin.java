/*
 * Builds the login page from AccountPage helpers, so every label and hint follows language
 * changes, and turns clicks into listener calls. Login and register both go through typedLogin, so
 * neither reaches the listener with an empty field. Register only repackages the same trimmed
 * account and password as a RegisterParametersHolder. The host fills the fields with reset() or
 * setAccount() and clears the password with doLoginFailed() after a rejected attempt.
 */
package com.sdk.game.sdk.ui.account;

import android.app.Activity;
import android.widget.TextView;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.account.login.LoginParametersHolder;
import com.sdk.game.sdk.account.register.RegisterParametersHolder;
import com.sdk.game.sdk.model.UserModel;

/**
 * The account and password login page, with the sign-in buttons and the links under it.
 */
public class NormalLogin extends AccountPage {
    private final TextView mAccount;
    private final TextView mPassword;
    private OnNormalLoginListener mListener;

    public NormalLogin(Activity activity) {
        super(activity, "xmsdk_normal_login");
        text("tvTitle", "xmsdk_login_title");
        mAccount = hint("etAccount", "xmsdk_account_hint");
        mPassword = hint("etPassword", "xmsdk_password_hint");
        button("btnLogin", "xmsdk_login", this::login);
        button("btnRegister", "xmsdk_register", this::register);
        button("btnGoogle", "xmsdk_type_google", () -> mListener.onGoogleLoginClick());
        button("btnFacebook", "xmsdk_type_facebook", () -> mListener.onFacebookLoginClick());
        button("btnApple", "xmsdk_type_apple", () -> mListener.onAppleLoginClick());
        button("btnNaver", "xmsdk_type_naver", () -> mListener.onNaverLoginClick());
        button("btnGuest", "xmsdk_guest_login", () -> mListener.onGuestClick());
        button("tvForget", "xmsdk_forget_pwd", () -> mListener.onForgetPwdClick());
        button("tvProtocol", "xmsdk_login_protocol_4", () -> mListener.onProtocolClick());
        button("tvTerms", "xmsdk_login_protocol_2", () -> mListener.onTermsClick());
        button("tvDelete", "xmsdk_delete_account", () -> mListener.onDelete());
    }

    public void setOnNormalLoginListener(OnNormalLoginListener listener) {
        mListener = listener;
    }

    /**
     * Fills the fields with the last user who logged in with an account and password.
     */
    public void reset() {
        // Login type 1 is the same value typedLogin puts in mLoginType, so this is the user last
        // stored for account and password logins.
        UserModel user = ToolManager.getInstance().getUserInfoModelWithLoginType(1);
        mAccount.setText(user.getAccount());
        mPassword.setText(user.getPassword());
    }

    /**
     * A newly named account never keeps the previous password.
     */
    public void setAccount(String account) {
        mAccount.setText(account);
        mPassword.setText("");
    }

    /**
     * Only the password is cleared, so the player can retry with the same account.
     */
    public void doLoginFailed() {
        mPassword.setText("");
    }

    @Override
    protected void onChangeLanguage(String language) {
        mListener.onChangeLanguage(language);
    }

    private void login() {
        LoginParametersHolder holder = typedLogin(mAccount, mPassword);
        if (holder != null) {
            mListener.onLogin(holder);
        }
    }

    private void register() {
        LoginParametersHolder typed = typedLogin(mAccount, mPassword);
        if (typed != null) {
            RegisterParametersHolder holder = new RegisterParametersHolder();
            // typed.mAccount is already trimmed; the password is passed on exactly as typed.
            holder.mUserName = typed.mAccount;
            holder.mPassword = typed.mPassword;
            mListener.onRegister(holder);
        }
    }

    public interface OnNormalLoginListener {
        void onFacebookLoginClick();

        void onNaverLoginClick();

        void onAppleLoginClick();

        void onGoogleLoginClick();

        void onGuestClick();

        void onLogin(LoginParametersHolder loginParametersHolder);

        void onRegister(RegisterParametersHolder registerParametersHolder);

        void onForgetPwdClick();

        void onProtocolClick();

        void onTermsClick();

        void onDelete();

        void onChangeLanguage(String language);
    }
}

package com.sdk.game.sdk.account.login;

/**
 * What a login page or a sign-in hands to AccountPresenter.login; mLoginType picks the way.
 */
public class LoginParametersHolder {
    public int mLoginType = 0;
    public String mLoginToken;
    public String mAccount;
    public String mPassword;
    public String mLoginUserId;
}

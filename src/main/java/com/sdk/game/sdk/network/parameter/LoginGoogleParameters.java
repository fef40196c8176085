/*
 * Google sign-in: the token and maintenance flag from the base, plus the Google account.
 */
package com.sdk.game.sdk.network.parameter;

public class LoginGoogleParameters extends LoginTokenParameters {
    private final String mAccount;

    public LoginGoogleParameters(String loginToken, String account, boolean maintenance) {
        super(loginToken, maintenance);
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }
}

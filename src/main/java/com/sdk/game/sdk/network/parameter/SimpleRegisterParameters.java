/*
 * Fixed account and password for a simple registration. It is also the base of the password-login
 * parameters.
 */
package com.sdk.game.sdk.network.parameter;

public class SimpleRegisterParameters {
    private final String mAccount;
    private final String mPassword;

    public SimpleRegisterParameters(String account, String password) {
        mAccount = account;
        mPassword = password;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }
}

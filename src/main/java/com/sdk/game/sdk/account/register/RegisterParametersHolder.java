/*
 * Public mutable fields carrying a registration's user name and password.
 */
package com.sdk.game.sdk.account.register;

public class RegisterParametersHolder {
    public String mUserName;
    public String mPassword;
}

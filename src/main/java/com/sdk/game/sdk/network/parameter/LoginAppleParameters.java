/*
 * Apple sign-in: only the token and the maintenance flag, with nothing added to the base.
 */
package com.sdk.game.sdk.network.parameter;

public class LoginAppleParameters extends LoginTokenParameters {

    public LoginAppleParameters(String loginToken, boolean maintenance) {
        super(loginToken, maintenance);
    }
}

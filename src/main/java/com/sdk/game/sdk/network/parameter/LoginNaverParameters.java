/*
 * Naver sign-in token. The maintenance flag is always false for this login.
 */
package com.sdk.game.sdk.network.parameter;

public class LoginNaverParameters extends LoginTokenParameters {

    public LoginNaverParameters(String loginToken) {
        super(loginToken, false);
    }
}

/*
 * Facebook sign-in: the token and maintenance flag from the base, plus the Facebook user id.
 */
package com.sdk.game.sdk.network.parameter;

public class LoginFacebookParameters extends LoginTokenParameters {
    private final String mUserId;

    public LoginFacebookParameters(String loginToken, String userId, boolean maintenance) {
        super(loginToken, maintenance);
        mUserId = userId;
    }

    public String getmUserId() {
        return mUserId;
    }
}

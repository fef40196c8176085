package com.sdk.game.sdk.network.parameter;

/**
 * A login by a token: the SDK's own (verify) or a sign-in provider's.
 */
public class LoginTokenParameters {
    private final String mLoginToken;
    private final boolean mMaintenance;

    public LoginTokenParameters(String loginToken, boolean maintenance) {
        mLoginToken = loginToken;
        mMaintenance = maintenance;
    }

    public String getLoginToken() {
        return mLoginToken;
    }

    public boolean isMaintenance() {
        return mMaintenance;
    }
}

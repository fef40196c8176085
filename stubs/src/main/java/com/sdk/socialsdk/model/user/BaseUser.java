// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.model.user;

/**
 * A signed-in provider user: the token the provider gives.
 */
public class BaseUser {
    private final String mToken;

    public BaseUser(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}

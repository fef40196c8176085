// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.model.user;

public class FacebookUser extends BaseUser {
    private final String mUserId;

    public FacebookUser(String userId, String token) {
        super(token);
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}

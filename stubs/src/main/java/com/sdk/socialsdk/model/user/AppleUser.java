// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.model.user;

public class AppleUser extends BaseUser {

    public AppleUser(String token) {
        super(token);
    }
}

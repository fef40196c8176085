// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.model.user;

public class NaverUser extends BaseUser {

    public NaverUser(String token) {
        super(token);
    }
}

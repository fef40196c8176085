// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.model;

import com.sdk.socialsdk.model.user.BaseUser;

public class LoginResult {
    private final BaseUser mBaseUser;

    public LoginResult(BaseUser baseUser) {
        mBaseUser = baseUser;
    }

    public BaseUser getBaseUser() {
        return mBaseUser;
    }
}

// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.model.user;

public class GoogleUser extends BaseUser {
    private final String mAccount;

    public GoogleUser(String account, String token) {
        super(token);
        mAccount = account;
    }

    public String getAccount() {
        return mAccount;
    }
}

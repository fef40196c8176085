// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.listener;

import com.sdk.socialsdk.exception.SocialError;
import com.sdk.socialsdk.model.LoginResult;

public interface OnLoginListener {
    void onStart();

    void onSuccess(LoginResult result);

    void onCancel();

    void onFailure(SocialError error);
}

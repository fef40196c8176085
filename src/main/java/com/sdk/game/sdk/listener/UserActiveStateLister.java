/*
 * Callback for checking whether the user is active: a flag on success, or a failure code and
 * message.
 */
package com.sdk.game.sdk.listener;

public interface UserActiveStateLister {

    void onSuccess(boolean isActive);

    void onFail(int code, String msg);
}

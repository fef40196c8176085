// Stand-in for the sign-in service's client (outside code that can't be had here).
package com.sdk.socialsdk.exception;

public class SocialError extends Exception {

    public SocialError(String message) {
        super(message);
    }

    public String getErrorMsg() {
        return getMessage();
    }
}

package com.sdk.game.sdk.open.response;

/**
 * Sent with the login event 10004: the player's token and the time of the login (ms).
 */
public class LoginResponse {
    private String token;
    private long time;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Gson fills the three fields by name. getFirstMsg turns a missing, empty or null-first msg list
 * into an empty string, so it never returns null.
 */
package com.sdk.game.network;

import java.util.List;

/**
 * The server's answer: {"code":0,"msg":["…"],"body":…}.
 */
public class CommonResultBean<T> {
    private int code;
    private List<String> msg;
    private T body;

    public int getCode() {
        return code;
    }

    public String getFirstMsg() {
        return msg == null || msg.isEmpty() || msg.get(0) == null ? "" : msg.get(0);
    }

    public T getBody() {
        return body;
    }
}

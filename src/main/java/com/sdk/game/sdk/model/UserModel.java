/*
 * Holds the logged-in player as the server sends it: account, password, token, login type, guest
 * flag, creation time, deletion mark and retention days. USER_SAVE_KEY names the key it is stored
 * under. String getters return empty strings for null fields. Whether the player counts as logged
 * in depends only on the token being non-empty.
 */
package com.sdk.game.sdk.model;

/**
 * The logged-in player, as the server answers it and as ToolManager stores it.
 */
public class UserModel {
    public static final String USER_SAVE_KEY = "xmsdk_user";
    private String account;
    private String password;
    private String token;
    private int login_type;
    /**
     * An int flag. isGuest treats only the value 1 as a guest.
     */
    private int guest;
    private long created;
    /**
     * Set when the account is marked for removal. The removal page clears it after an undelete
     * succeeds.
     */
    private boolean deleted;
    private boolean register;
    private int retain_day;

    public String getAccount() {
        return account == null ? "" : account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginType() {
        return login_type;
    }

    public void setLoginType(int loginType) {
        this.login_type = loginType;
    }

    public int getGuest() {
        return guest;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    public boolean isGuest() {
        return guest == 1;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * True when the server made this user with this request.
     */
    public boolean isRegister() {
        return register;
    }

    public int getRetainDay() {
        return retain_day;
    }

    /**
     * True for any non-empty token. Setting the token to null or an empty string makes the player
     * read as logged out.
     */
    public boolean isLogined() {
        return getToken().length() > 0;
    }

    /**
     * The account shown to the player. It is an empty string when the account is null.
     */
    public String getDisplayName() {
        return getAccount();
    }
}

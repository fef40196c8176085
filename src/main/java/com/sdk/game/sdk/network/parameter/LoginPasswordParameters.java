/*
 * Account-and-password login: reuses the registration pair and adds the maintenance flag that
 * token logins also carry.
 */
package com.sdk.game.sdk.network.parameter;

public class LoginPasswordParameters extends SimpleRegisterParameters {
    private final boolean mMaintenance;

    public LoginPasswordParameters(String account, String password, boolean maintenance) {
        super(account, password);
        mMaintenance = maintenance;
    }

    public boolean isMaintenance() {
        return mMaintenance;
    }
}

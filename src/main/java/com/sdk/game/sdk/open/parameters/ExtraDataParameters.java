package com.sdk.game.sdk.open.parameters;

/**
 * Play data the game submits with submitExtraData. data_type: 1 create role, 2 role login,
 * 3 level, 4 first purchase, 5 max purchase, 6 join gangs, 7 finish guide, 8 click store,
 * 9 add friends, 10 accept friends, 11 game time. Times are in seconds.
 */
public class ExtraDataParameters extends RoleParameters {
    private int data_type;
    private String role_level;
    private long role_create_time;
    private long online_time;

    public int getDataType() {
        return data_type;
    }

    public void setDataType(int dataType) {
        this.data_type = dataType;
    }

    public String getRoleLevel() {
        return role_level == null ? "" : role_level;
    }

    public void setRoleLevel(String roleLevel) {
        this.role_level = roleLevel;
    }

    public long getRoleCreateTime() {
        return role_create_time;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.role_create_time = roleCreateTime;
    }

    public long getOnlineTime() {
        return online_time;
    }

    public void setOnlineTime(long onlineTime) {
        this.online_time = onlineTime;
    }
}

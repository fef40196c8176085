package com.sdk.game.sdk.open.parameters;

/**
 * Play data the game submits with submitExtraData. data_type: 1 create role, 2 role login,
 * 3 level, 4 first purchase, 5 max purchase, 6 join gangs, 7 finish guide, 8 click store,
 * 9 add friends, 10 accept friends, 11 game time. Times are in seconds.
 */
public class ExtraDataParameters {
    private int data_type;
    private String role_id;
    private String role_name;
    private String server_id;
    private String server_name;
    private String role_level;
    private long role_create_time;
    private long online_time;

    public int getDataType() {
        return data_type;
    }

    public void setDataType(int dataType) {
        this.data_type = dataType;
    }

    public String getRoleId() {
        return role_id == null ? "" : role_id;
    }

    public void setRoleId(String roleId) {
        this.role_id = roleId;
    }

    public String getRoleName() {
        return role_name == null ? "" : role_name;
    }

    public void setRoleName(String roleName) {
        this.role_name = roleName;
    }

    public String getServerId() {
        return server_id == null ? "" : server_id;
    }

    public void setServerId(String serverId) {
        this.server_id = serverId;
    }

    public String getServerName() {
        return server_name == null ? "" : server_name;
    }

    public void setServerName(String serverName) {
        this.server_name = serverName;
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

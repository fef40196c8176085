/*
 * Holds the role id, role name, server id and server name, and is extended by the play-data and
 * payment parameters. Setters store values as given, and getters return empty strings for nulls.
 * Because the class is Serializable, an instance can travel as an Intent or Bundle extra.
 */
package com.sdk.game.sdk.open.parameters;

import java.io.Serializable;

/**
 * The game's role and server, which both play data and payments name.
 */
public class RoleParameters implements Serializable {
    private String role_id;
    private String role_name;
    private String server_id;
    private String server_name;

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
}

/*
 * Holds one account of the device's history as the server sends it (type, account and its roles),
 * and also serves as one row of the history list, made by one of two constructors. The transient
 * fields belong only to list rows, so serializers that skip transient fields, Gson among them,
 * leave them out. Getters turn null strings and a missing role list into empty values, so the list
 * never handles null text.
 */
package com.sdk.game.sdk.model;

import com.sdk.game.sdk.ui.adapter.AccountListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An account of the device's history as the server answers it, and a row of the history list:
 * a section row (account type and account) or a role row (server, role and level).
 */
public class AccountListModel {
    private int account_type;
    private String account;
    private List<AccountListSubModel> roles;
    /**
     * Row kind. Only the constructors set it, so a model parsed from the server has null here.
     */
    private transient AccountListAdapter.ITEM_TYPE itemType;
    private transient AccountListAdapter.ACCOUNT_TYPE accountType;
    private transient AccountListSubModel role;
    private transient boolean showLine;

    /**
     * Section row: keeps the account type and account. The role stays null and the int
     * account_type stays 0.
     */
    public AccountListModel(AccountListAdapter.ITEM_TYPE itemType, AccountListAdapter.ACCOUNT_TYPE accountType, String account) {
        this.itemType = itemType;
        this.accountType = accountType;
        this.account = account;
    }

    /**
     * Role row: builds its own sub-model from the three strings. The account stays null, so
     * getAccount returns an empty string for this row.
     */
    public AccountListModel(AccountListAdapter.ITEM_TYPE itemType, String serverName, String roleName, String level) {
        this.itemType = itemType;
        this.role = new AccountListSubModel();
        role.server_name = serverName;
        role.role_name = roleName;
        role.level = level;
    }

    public int getAccount_type() {
        return account_type;
    }

    public String getAccount() {
        return account == null ? "" : account;
    }

    /**
     * Returns a new empty list when roles is absent, so adding to that list does not change this
     * model.
     */
    public List<AccountListSubModel> getRoles() {
        return roles == null ? new ArrayList<AccountListSubModel>() : roles;
    }

    public AccountListAdapter.ITEM_TYPE getItemType() {
        return itemType;
    }

    public AccountListAdapter.ACCOUNT_TYPE getAccountType() {
        return accountType;
    }

    /**
     * The role of a role row.
     */
    public AccountListSubModel getRole() {
        // Null for section rows and for models parsed from the server, because only the role-row
        // constructor sets it.
        return role;
    }

    public boolean isShowLine() {
        return showLine;
    }

    /**
     * Whether the row draws a divider. It stays false until set.
     */
    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public static class AccountListSubModel {
        private String server_name;
        private String role_name;
        private String level;

        public String getServer_name() {
            return server_name == null ? "" : server_name;
        }

        public String getRole_name() {
            return role_name == null ? "" : role_name;
        }

        public String getLevel() {
            return level == null ? "" : level;
        }
    }
}

/*
 * Singleton whose one query reads the configure model on every call, so nothing is cached here and
 * a changed model is seen at once.
 */
package com.sdk.game.sdk.account;

import com.sdk.game.helper.ToolManager;

public class InternalAccountPreference {
    private static final InternalAccountPreference instance_ = new InternalAccountPreference();

    public static InternalAccountPreference getInstance() {
        return instance_;
    }

    /**
     * True unless configure.json turns auto login off.
     */
    public boolean isAllowAutoLogin() {
        return ToolManager.getInstance().getConfigModel().isAutoLogin();
    }
}

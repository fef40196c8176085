/*
 * Holds process-wide SDK state in one lazily created singleton: the Context from init, the
 * advertising id, the Firebase token, the config and init-result models, and the current user. The
 * getters fill gaps instead of returning null: an empty token, the hardware UUID for a missing ad
 * id, and new model objects. The user is cached in memory and also saved as Gson JSON through
 * AppUtil, both under USER_SAVE_KEY and under that key plus the login type. getUserInfoModel
 * reloads from that storage when the cache is empty.
 */
package com.sdk.game.helper;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.sdk.game.sdk.model.ConfigModel;
import com.sdk.game.sdk.model.InitResultModel;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.util.AppUtil;
import com.sdk.game.util.Hardware;

public class ToolManager {
    private final static String TAG = ToolManager.class.getSimpleName();
    /**
     * Used only by getGoogleAdid for the hardware UUID fallback, so that fallback depends on init
     * having run.
     */
    private Context activity;
    private UserModel mUserModel;
    private String firebaseToken;

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public String getFirebaseToken() {
        return firebaseToken == null ? "" : firebaseToken;
    }

    public static ToolManager getInstance() {
        return ToolManagerHolder.instance_;
    }

    private static class ToolManagerHolder {
        private static final ToolManager instance_ = new ToolManager();
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public String getDeviceId() {
        // Because this returns the ad id, it falls back to the hardware UUID in the same way.
        return getGoogleAdid();
    }

    private String googleAdid;

    public void setGoogleAdid(String googleAdid) {
        this.googleAdid = googleAdid;
    }

    public String getGoogleAdid() {
        return googleAdid == null ? Hardware.getUUID(activity) : googleAdid;
    }

    public boolean isChinese() {
        return getInstance().getConfigModel().getLanguage().equals("zh");
    }

    private ConfigModel configModel;

    public void setConfigModel(ConfigModel configModel) {
        this.configModel = configModel;
    }

    public ConfigModel getConfigModel() {
        // A new ConfigModel is made on each call while none is set, and it is not stored.
        return configModel == null ? new ConfigModel() : configModel;
    }

    private InitResultModel initModel;

    public void setInitModel(InitResultModel initModel) {
        this.initModel = initModel;
    }

    public InitResultModel getInitModel() {
        return initModel == null ? new InitResultModel() : initModel;
    }

    public void logout() {
        // The blank UserModel goes through the normal save path, so its JSON overwrites
        // USER_SAVE_KEY and the per-type key for its own login type.
        setUserInfoModel(new UserModel());
    }

    public void setUserInfoModel(UserModel userInfoModel) {
        try {
            if (userInfoModel != null) {
                // Two copies are written: the main key that getUserInfoModel reads, and a
                // per-login-type key that getUserInfoModelWithLoginType reads.
                this.mUserModel = userInfoModel;
                Gson gson = new Gson();
                String modelJson = gson.toJson(userInfoModel);
                AppUtil.setItem(ApplicationContextHelper.getInstance().getApplicationContext(), UserModel.USER_SAVE_KEY, modelJson);
                AppUtil.setItem(ApplicationContextHelper.getInstance().getApplicationContext(), UserModel.USER_SAVE_KEY + userInfoModel.getLoginType(), modelJson);
            } else {
                this.mUserModel = new UserModel();
                // The null path clears only the main key and leaves the per-type entries in place.
                AppUtil.removeItem(ApplicationContextHelper.getInstance().getApplicationContext(), UserModel.USER_SAVE_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UserModel getUserInfoModel() {
        // A cached user with an empty account counts as missing, so after logout each call reads
        // storage again.
        if (mUserModel == null || mUserModel.getAccount().length() == 0) {
            try {
                Gson gson = new Gson();
                String userInfoJson = (String) AppUtil.getItem(ApplicationContextHelper.getInstance().getApplicationContext(), UserModel.USER_SAVE_KEY, "");
                // Text that is empty or does not start with "{" and end with "}" is treated as no
                // user, rather than passed to Gson.
                if (userInfoJson.length() == 0 || !userInfoJson.startsWith("{") || !userInfoJson.endsWith("}")) {
                    this.mUserModel = new UserModel();
                } else {
                    this.mUserModel = gson.fromJson(userInfoJson, UserModel.class);
                }
            } catch (Exception e) {
                // A parse failure returns a blank model without caching it, so the next call tries
                // storage again.
                return new UserModel();
            }
        }
        return this.mUserModel;
    }


    public UserModel getUserInfoModelWithLoginType(int type) {
        try {
            Gson gson = new Gson();
            String userInfoJson = (String) AppUtil.getItem(ApplicationContextHelper.getInstance().getApplicationContext(), UserModel.USER_SAVE_KEY + type, "");
            // Uses the same JSON check as getUserInfoModel, but returns the result without caching
            // it.
            if (userInfoJson.length() == 0 || !userInfoJson.startsWith("{") || !userInfoJson.endsWith("}")) {
                return new UserModel();
            } else {
                return gson.fromJson(userInfoJson, UserModel.class);
            }
        } catch (Exception e) {
            return new UserModel();
        }
    }
}

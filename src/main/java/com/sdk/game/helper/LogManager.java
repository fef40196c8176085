/*
 * Fans game and account events out to Firebase (through FirebaseManager), AppsFlyer (through
 * AppsFlyerManager) and the Facebook AppEventsLogger, and for some of them also to ReportManager.
 * Each public method sends one event name to each back end, sometimes with a parameter map built
 * on getAppsFlyerBaseParams. Milestone events go through isFirst, which keeps a per-key flag in
 * AppUtil storage so each one is sent only the first time. That storage and the base parameters
 * both read the Activity saved by init. Most methods put all sends in one try block that swallows
 * the exception, so a failure in an early back end skips the later ones.
 */
package com.sdk.game.helper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.sdk.open.parameters.ExtraDataParameters;
import com.sdk.game.util.AppUtil;
import com.sdk.game.util.Hardware;

import java.util.HashMap;
import java.util.Map;

public class LogManager {
    private final static String TAG = LogManager.class.getSimpleName();
    private boolean isFirst;
    private Activity activity;

    /**
     * The holder class creates the single instance when getInstance is first called, and the JVM's
     * class-initialisation rules make sure only one is ever built.
     */
    public static LogManager getInstance() {
        return LogManagerHolder.instance_;
    }

    private static class LogManagerHolder {
        private static final LogManager instance_ = new LogManager();
    }

    public void init(Activity activity) {
        // Kept for isFirst and getAppsFlyerBaseParams, which ignore the Activity passed to the
        // event methods.
        this.activity = activity;
    }

    public void firstRun(Activity activity) {
        // The sends run in order inside one try, so if a Firebase call throws, the AppsFlyer,
        // Facebook and ReportManager calls that follow are skipped.
        isFirst = true;
        try {
            FirebaseManager.getInstance().log(activity, "own_install");
            FirebaseManager.getInstance().log(activity, "launch");
            AppsFlyerManager.getInstance().log("own_install");
            AppsFlyerManager.getInstance().log("launch");
            // The Facebook logger is built on ModuleManager's parent Activity, not on the
            // argument, and a new logger is made for each event.
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("own_install");
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("launch");
            ReportManager.getInstance().reportInstall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置一些公用属性
     */
    private Map<String, Object> getAppsFlyerBaseParams() {
        // Each call returns a new mutable map, so callers can add their own keys without changing
        // another event's parameters.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("did", Hardware.getUUID(activity));
        // ToolManager returns the hardware UUID here when no advertising id has been set, so gaid
        // can equal did.
        eventValue.put("gaid", ToolManager.getInstance().getGoogleAdid());
        // Comes from the current or stored user, which may be a blank UserModel before any login.
        eventValue.put("uname", ToolManager.getInstance().getUserInfoModel().getAccount());
        return eventValue;
    }

    /**
     * 登录成功
     */
    public void login(Activity activity, UserModel userModel) {
        try {
            FirebaseManager.getInstance().log(activity, "login");
            Map<String, Object> eventValue = new HashMap<>();
            // Login events take only the login type, not the base parameters.
            eventValue.put("logintype", userModel.getLoginType());
            AppsFlyerManager.getInstance().log("login", eventValue);
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("login");
            ReportManager.getInstance().reportLoginAccount(userModel.getAccount(), userModel.getLoginType());
        } catch (Exception e) {
        }
    }

    /**
     * 保存到本地，是否是第一次上报
     */
    private boolean isFirst(String key) {
        // A missing key reads as true. The first call for a key stores false and returns true, and
        // every later call returns false.
        boolean isFirst = (boolean) AppUtil.getItem(activity, key, true);
        if (isFirst) {
            AppUtil.setItem(activity, key, false);
            return true;
        }
        return false;
    }

    /**
     * 注册成功.
     */
    public void register(Activity activity, String account) {
        try {
            // The key is the plain string "register", so only the first registration on this
            // storage is sent, whatever the account.
            if (isFirst("register")) {
                FirebaseManager.getInstance().log(activity, "register");
                Map<String, Object> eventValue = getAppsFlyerBaseParams();
                eventValue.put("af_content_id", account);
                // 注冊類型
                int regType = ToolManager.getInstance().getUserInfoModel().getLoginType();
                eventValue.put("regtype", regType);
                // The registration type is read from ToolManager's stored user rather than from
                // the arguments, so it depends on that user having been saved before this call.
                AppsFlyerManager.getInstance().log("register", eventValue);
                AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("register");
                ReportManager.getInstance().reportRegister(account, regType);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 角色创建.
     */
    public void roleCreate(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            FirebaseManager.getInstance().log(activity, "create_role");
            Map<String, Object> eventValue = getAppsFlyerBaseParams();
            // serverid, roleid and roleregtime are added on top of did, gaid and uname.
            eventValue.put("serverid", extraDataParameters.getServerId());
            eventValue.put("roleid", extraDataParameters.getRoleId());
            eventValue.put("roleregtime", extraDataParameters.getRoleCreateTime());
            AppsFlyerManager.getInstance().log("create_role", eventValue);
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("create_role");
            ReportManager.getInstance().reportCreateRole(extraDataParameters);
        } catch (Exception e) {
        }
    }

    /**
     * 角色登陆.
     */
    public void roleLogin(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            FirebaseManager.getInstance().log(activity, "login_role");
            Map<String, Object> eventValue = getAppsFlyerBaseParams();
            eventValue.put("serverid", extraDataParameters.getServerId());
            eventValue.put("roleid", extraDataParameters.getRoleId());
            AppsFlyerManager.getInstance().log("login_role", eventValue);
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("login_role");
            ReportManager.getInstance().reportLoginRole(extraDataParameters);
        }  catch (Exception e){
        }
    }

    /**
     * 首次充值.
     */
    public void firstPurchase(Activity activity, ExtraDataParameters extraDataParameters) {
        // The once-only key is scoped per role, so role 42 uses "logFirstPurchase42". A null
        // parameter object maps to "0", so all calls without parameters share one flag.
        if (isFirst("logFirstPurchase" + ((extraDataParameters == null) ? "0" : extraDataParameters.getRoleId()))) {
            try {
                FirebaseManager.getInstance().log(activity, "first_purchase");
                AppsFlyerManager.getInstance().log("first_purchase");
                AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("first_purchase");
            } catch (Exception e) {
            }
        }
    }

    /**
     * 充值RR.
     */
    public void maxPurchase(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            // Unlike firstPurchase, this has no once-only guard, so each call sends the event
            // again.
            FirebaseManager.getInstance().log(activity, "purchase_rr");
            AppsFlyerManager.getInstance().log("purchase_rr");
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("purchase_rr");
        } catch (Exception e) {
        }
    }

    /**
     * 加入联盟.
     */
    public void joinGangs(Activity activity, ExtraDataParameters extraDataParameters) {
        // Works like firstPurchase, with "logJoinGangs" plus the role id as the key.
        if (isFirst("logJoinGangs" + ((extraDataParameters == null) ? "0" : extraDataParameters.getRoleId()))) {
            try {
                FirebaseManager.getInstance().log(activity, "join_gangs");
                AppsFlyerManager.getInstance().log("join_gangs");
                AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("join_gangs");
            } catch (Exception e) {
            }
        }
    }

    /**
     * 完成引导.
     */
    public void finishGuide(Activity activity, ExtraDataParameters extraDataParameters) {
        // Works like firstPurchase, with "logFinishGuide" plus the role id as the key.
        if (isFirst("logFinishGuide" + ((extraDataParameters == null) ? "0" : extraDataParameters.getRoleId()))) {
            try {
                FirebaseManager.getInstance().log(activity, "finish_guide");
                AppsFlyerManager.getInstance().log("finish_guide");
                AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("finish_guide");
            } catch (Exception e) {
            }
            FirebaseManager.getInstance().log(activity, "");
        }
    }

    /**
     * 点击商店.
     */
    public void clickStore(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            // Sent on every call, with no once-only guard and no parameters.
            FirebaseManager.getInstance().log(activity, "click_store");
            AppsFlyerManager.getInstance().log("click_store");
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("click_store");
        } catch (Exception e) {
        }
    }

    /**
     * 添加好友.
     */
    public void addFriends(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            FirebaseManager.getInstance().log(activity, "add_friends");
            AppsFlyerManager.getInstance().log("add_friends");
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("add_friends");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接受好友.
     */
    public void acceptFriends(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            FirebaseManager.getInstance().log(activity, "accept_friends");
            AppsFlyerManager.getInstance().log("accept_friends");
            AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("accept_friends");
        } catch (Exception e) {
        }
    }

    /**
     * 留存.
     */
    public void retention(Activity activity, int day, ExtraDataParameters extraDataParameters) {
        Log.e("aaa","retention_"+day);
        // The flag is consumed before the day is checked. For example, day 8 with role 42 marks
        // "logRetention8_42" as used even though the switch sends nothing for day 8.
        if (isFirst("logRetention" + day + "_" +((extraDataParameters == null) ? "0" : extraDataParameters.getRoleId()))) {
            // Only days 1 to 7, 14 and 30 send an event named retention_ plus the day, such as
            // retention_14.
            switch (day) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 14:
                case 30:
                    try {
                        FirebaseManager.getInstance().log(activity, "retention_" + day);
                        AppsFlyerManager.getInstance().log("retention_" + day);
                        AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("retention_" + day);
                    }catch (Exception e){
                    }
            }
        }
    }

    /**
     * 角色等级.
     */
    public void level(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            // A level that is not numeric, or null parameters, throws here and is swallowed, so
            // nothing is sent.
            int level = Integer.parseInt(extraDataParameters.getRoleLevel());
            switch (level) {
                case 25:
                case 75:
                case 100:
                case 120:
                case 150:
                case 200:
                case 250:
                case 300:
                    // The event name uses the raw level string, not the parsed int, so "025"
                    // parses to 25 but is sent as level_025. Nothing stops the same level from
                    // being sent on repeated calls.
                    FirebaseManager.getInstance().log(activity, "level_" + extraDataParameters.getRoleLevel());
                    AppsFlyerManager.getInstance().log("level_" + extraDataParameters.getRoleLevel());
                    AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("level_" + extraDataParameters.getRoleLevel());
                    break;
            }
        }catch (Exception e){

        }
    }

    /**
     * 游戏时长.
     */
    public void gameTime(Activity activity, ExtraDataParameters extraDataParameters) {
        try {
            // Integer division by 60 means 600 and 659 both give 10. The event name carries the
            // milestone in seconds, so 600 to 659 are all sent as game_time_600.
            long time = extraDataParameters.getOnlineTime() / 60;
            // The milestones are 1, 10, 30, 60, 120 and 180 minutes. Any call that falls within
            // one of those minutes sends the event, since there is no once-only guard.
            if (time == 1 || time == 10 || time == 30 || time == 60 || time == 120 || time == 180) {
                FirebaseManager.getInstance().log(activity, "game_time_" + time * 60);
                AppsFlyerManager.getInstance().log("game_time_" + time * 60);
                AppEventsLogger.newLogger(ModuleManager.getParentActivity()).logEvent("game_time_" + time * 60);
            }
        }catch (Exception e){

        }
    }

    public void purchase(Activity activity, String currency, double price, String itemId) {
        try {
            // Firebase gets item_id, currency and value in a Bundle, while AppsFlyer below gets
            // the af_ keys in a map.
            Bundle bundle = new Bundle();
            bundle.putString("item_id", itemId);
            bundle.putString("currency", currency);
            bundle.putDouble("value", price);
            FirebaseManager.getInstance().log(activity, "purchase", bundle);
        }catch (Exception e){
        }
        // This is a separate try, so a Firebase failure above still lets the AppsFlyer purchase be
        // sent.
        try {
            Map<String, Object> eventValue = new HashMap<>();
            /** 充值金額*/
            eventValue.put("af_revenue", price);
            /** 充值物品ID*/
            eventValue.put("af_content_id", itemId);
            /** 充值貨幣*/
            eventValue.put("af_currency", currency);
            AppsFlyerManager.getInstance().log("af_purchase", eventValue);
        }catch (Exception e){
        }
    }
    public void purchaseSev(Activity activity, String currency, double price, String itemId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", itemId);
            bundle.putString("currency", currency);
            bundle.putDouble("value", price);
            // Same Bundle as purchase, but sent only to Firebase, under its own event name.
            FirebaseManager.getInstance().log(activity, "purchase_sev_1", bundle);
        }catch (Exception e){
        }
    }
}

/*
 * Sends analytics reports to the SDK's server. Each public method fills a parameter map and hands
 * it to report, which adds the shared fields and posts the map to Api.REPORT through HttpHelper.
 * Every posted Call stays in mCalls until its callback removes it, and release cancels and forgets
 * all of them. The recharge report also logs the purchase twice through LogManager against the
 * parent activity.
 */
package com.sdk.game.helper;

import android.app.Activity;
import android.util.Log;

import com.sdk.game.network.Api;
import com.sdk.game.network.CommonResultBean;
import com.sdk.game.network.HttpHelper;
import com.sdk.game.network.ResultCallback;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.sdk.open.parameters.ExtraDataParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

/**
 * Reports to the SDK's server, each with app_id, device_id, aid and, when logged in, token.
 */
public class ReportManager {
    private static final String TAG = ReportManager.class.getSimpleName();
    private static final ReportManager instance_ = new ReportManager();
    /**
     * Reports still in flight, cancelled by release.
     */
    private final List<Call> mCalls = new CopyOnWriteArrayList<>();

    public static ReportManager getInstance() {
        return instance_;
    }

    public void reportInstall() {
        // An install report carries only the shared fields that report adds.
        report("install", new HashMap<String, Object>());
    }

    public void reportLoginAccount(String account, int loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("login_type", loginType);
        report("login", params);
    }

    public void reportRegister(String account, int regType) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("reg_type", regType);
        report("register", params);
    }

    public void reportCreateRole(ExtraDataParameters parameters) {
        report("create_role", roleParams(parameters));
    }

    public void reportLoginRole(ExtraDataParameters parameters) {
        report("login_role", roleParams(parameters));
    }

    /**
     * Called once the server verified a purchase.
     */
    public void reportRechargeSuccessWithGoogle(String ordersn, String currency, double amount, String productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_sn", ordersn);
        params.put("currency", currency);
        // Form fields go through String.valueOf, so an amount of 5 is sent as 5.0 and 4.99 as
        // 4.99.
        params.put("amount", amount);
        params.put("product_id", productId);
        report("recharge", params);
        Activity activity = ModuleManager.getParentActivity();
        LogManager.getInstance().purchase(activity, currency, amount, productId);
        LogManager.getInstance().purchaseSev(activity, currency, amount, productId);
    }

    public void release(Activity activity) {
        for (Call call : mCalls) {
            HttpHelper.cancelReq(call);
        }
        // Cleared here because the callback of a cancelled call never runs, so its onSuccess or
        // onError would never remove it.
        mCalls.clear();
    }

    private Map<String, Object> roleParams(ExtraDataParameters parameters) {
        Map<String, Object> params = new HashMap<>();
        params.put("server_id", parameters.getServerId());
        params.put("server_name", parameters.getServerName());
        params.put("role_id", parameters.getRoleId());
        params.put("role_name", parameters.getRoleName());
        params.put("level", parameters.getRoleLevel());
        return params;
    }

    private void report(final String event, Map<String, Object> params) {
        ToolManager toolManager = ToolManager.getInstance();
        // The shared fields are written into the caller's map and overwrite any key of the same
        // name it already held.
        params.put("event", event);
        params.put("app_id", toolManager.getConfigModel().getAppId());
        params.put("device_id", toolManager.getDeviceId());
        params.put("aid", toolManager.getGoogleAdid());
        UserModel user = toolManager.getUserInfoModel();
        // A report sent while logged out simply has no token field.
        if (user.isLogined()) {
            params.put("token", user.getToken());
        }
        // A one-element array lets the callback refer to the Call, which exists only once post
        // returns. When report itself runs on the main looper, call[0] is always set before the
        // callback runs there.
        final Call[] call = new Call[1];
        call[0] = HttpHelper.post(Api.REPORT, params, new ResultCallback<CommonResultBean<Object>>() {
            @Override
            public void onSuccess(CommonResultBean<Object> response) {
                mCalls.remove(call[0]);
            }

            @Override
            public void onError(int code, String msg) {
                // Failures are only logged; the report is not retried.
                Log.w(TAG, "report " + event + " failed: " + code + " " + msg);
                mCalls.remove(call[0]);
            }
        });
        mCalls.add(call[0]);
    }
}

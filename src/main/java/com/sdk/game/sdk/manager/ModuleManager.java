/*
 * Acts as the SDK's central singleton: it holds the application context, parent activity and a
 * shared init state, and gates login, payment, extra-data submission, the floating assistant and
 * the exit flow on that state. applicationOnCreate must run first, loading configure.json into the
 * ToolManager config and fixing the language. initialize then waits for two async results, the
 * advertising id and the init request, and check counts them before constructing Initialize. The
 * login and payment UIs are guarded by atomic flags that only loginUIFinished and
 * paymentUIFinished clear, and loginUIFinished also replays cached store purchases through a
 * PayManager whose results are verified on a background thread. Most outcomes reach the game as
 * numeric EventPublisher codes rather than return values.
 */
package com.sdk.game.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.sdk.game.SDK;
import com.sdk.game.event.EventPublisher;
import com.sdk.game.helper.ApplicationContextHelper;
import com.sdk.game.helper.AppsFlyerManager;
import com.sdk.game.helper.FirebaseManager;
import com.sdk.game.helper.GameActivityHelper;
import com.sdk.game.helper.HardwareWrapper;
import com.sdk.game.helper.LogManager;
import com.sdk.game.helper.ReportManager;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.network.Api;
import com.sdk.game.network.CommonResultBean;
import com.sdk.game.network.HttpHelper;
import com.sdk.game.network.ResultCallback;
import com.sdk.game.open.exception.ParametersException;
import com.sdk.game.sdk.account.login.PostLoginProcessing;
import com.sdk.game.sdk.event.SDKEventReceiver;
import com.sdk.game.sdk.floater.FloatButtonUtil;
import com.sdk.game.sdk.helper.AssetHelper;
import com.sdk.game.sdk.initialize.Initialize;
import com.sdk.game.sdk.listener.LocationLister;
import com.sdk.game.sdk.listener.UserActiveStateLister;
import com.sdk.game.sdk.model.ConfigModel;
import com.sdk.game.sdk.model.InitResultModel;
import com.sdk.game.sdk.model.PayNotiResult;
import com.sdk.game.sdk.open.parameters.ExtraDataParameters;
import com.sdk.game.sdk.open.parameters.PaymentParameters;
import com.sdk.game.sdk.open.response.PaymentResponse;
import com.sdk.game.sdk.permissions.PermissionsDispatcherHelper;
import com.sdk.game.sdk.submit_data.SubmitExtraData;
import com.sdk.game.sdk.ui.ExitConfirmDialog;
import com.sdk.game.sdk.ui.FloaterActivity;
import com.sdk.game.sdk.ui.RechargeHelperActivity;
import com.sdk.game.sdk.ui.SelectActivity;
import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.sdk.ui.pay.PayActivity;
import com.sdk.game.util.AppUtil;
import com.sdk.game.util.ContextUtils;
import com.sdk.game.util.DynamicResource;
import com.sdk.game.util.Hardware;
import com.sdk.helper.AppLanguageUtils;
import com.sdk.pay.PayManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Only one instance exists through getInstance, but the init state, context, parent activity and
 * UI handler are static fields, so static helpers such as isInitialized and getLocation share them
 * without the instance.
 */
public class ModuleManager {

    public static final String TAG = ModuleManager.class.getSimpleName();
    private static final String CONFIGURE_FILE_NAME = "configure.json";
    /**
     * Holder idiom: the JVM creates instance_ only when getInstance first touches this nested
     * class, and class initialization guarantees that happens once even under concurrent calls.
     */
    private static class ModuleManagerHolder {
        private static final ModuleManager instance_ = new ModuleManager();
    }

    /**
     * Set by the getAndSet in pullLogin and cleared only by loginUIFinished; until that callback
     * arrives, every further login, switch, bind or history request returns silently.
     */
    private final AtomicBoolean mLoginUIShowing = new AtomicBoolean(false);
    /**
     * Set by the getAndSet in pay and cleared only by paymentUIFinished; while it is true, pay
     * returns without publishing any event.
     */
    private final AtomicBoolean mPaymentUIShowing = new AtomicBoolean(false);
    /**
     * At most one PostLoginProcessing is attached at a time, because getPostLoginProcessing
     * detaches and drops the previous one before attaching a new one.
     */
    private PostLoginProcessing mPostLoginProcessing = null;
    /**
     * Read from the stored "install" item during initialize, and true when no such item has been
     * stored.
     */
    private boolean isFirstRun = false;
    /**
     * Kept non-null: setRegion maps null to "", and pay refuses with event 10 while this is empty.
     */
    private String mRegion = "";
    /**
     * Only applicationOnCreate sets this, and initialize publishes event 2 and stops while it is
     * still false.
     */
    boolean isSelfApplication = false;
    /**
     * Counts the async results of the current init attempt, one from the advertising id lookup and
     * one from a successful init request; check proceeds when it reaches 2.
     */
    private int initCount = 0;
    /**
     * Held in a field so that the listener callbacks created in uninitialize can dismiss the same
     * dialog later.
     */
    ExitConfirmDialog mExitConfirmDialog;
    /**
     * Created lazily by the first queryCacheOrders call and reused after that, so it stays bound
     * to whichever parent activity was current at creation time.
     */
    private PayManager mPayManager;
    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return ModuleManagerHolder.instance_;
    }

    /**
     * State values stored in mInitialized: 0 means not initialized, 1 means an attempt is in
     * progress, 2 means initialized.
     */
    private static final int Initialized = 2;
    private static final int Initializing = 1;
    /**
     * Static and atomic, so every caller on any thread reads the same state.
     */
    private static final AtomicInteger mInitialized = new AtomicInteger(0);
    private static Context mApplicationContext = null;
    private static Activity mParentActivity = null;
    /**
     * Bound to the main Looper when the class loads, so work posted through it always runs on the
     * UI thread.
     */
    private static final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Wrapped as a synchronized list so add and remove from different threads do not corrupt it; a
     * receiver registered twice appears twice, and remove takes out only its first occurrence.
     */
    private final List<SDKEventReceiver> mSDKEventReceiver = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());

    public static boolean isInitialized() {
        return mInitialized.get() == Initialized;
    }

    public static boolean isInitializing() {
        return mInitialized.get() == Initializing;
    }

    public static boolean isInitializingOrInitialized() {
        // The state is read once, so both comparisons test the same value even if another thread
        // changes it in between.
        int value = mInitialized.get();
        return value == Initializing || value == Initialized;
    }

    /**
     * 设置SDK状态
     *
     * @param value
     */
    public static void setInitialized(final int value) {
        // No range check: any int is stored, and a value other than 1 or 2 makes all three state
        // queries behave as not initialized.
        mInitialized.set(value);
    }

    /**
     * 获取Application Context
     *
     * @return Application Context
     */
    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * 设置Application Context
     *
     * @param context 由Application层传递过来
     */
    public void setApplicationContext(final Context context) {
        mApplicationContext = context;
    }

    /**
     * SDK主体页面
     *
     * @param activity
     */
    public void setParentActivity(Activity activity) {
        // Overwrites unconditionally; initialize only calls this when no parent is set yet, while
        // createAssistor replaces the parent directly.
        mParentActivity = activity;
    }

    /**
     * 获取SDK主体页面
     *
     * @return Current Activity
     */
    public static Activity getParentActivity() {
        return mParentActivity;
    }

    /**
     * 获取主线程Handler
     *
     * @return Main Handler
     */
    public static Handler getUIHandler() {
        return mUIHandler;
    }

    /**
     * The receiver is added to the list before attach is called on it; null is ignored.
     */
    public void registeSDKEventReceiver(final SDKEventReceiver receiver) {
        if (null != receiver) {
            mSDKEventReceiver.add(receiver);
            receiver.attach();
        }
    }

    /**
     * detach is called even when the receiver was never in the list; null is ignored.
     */
    public void unregisterSDKEventReceiver(final SDKEventReceiver receiver) {
        if (null != receiver) {
            mSDKEventReceiver.remove(receiver);
            receiver.detach();
        }
    }
    public boolean isFirstRun() {
        return isFirstRun;
    }

    /**
     * Maps the configured language through getSupportLanguage before applying it to the activity,
     * and pullLogin calls this each time it opens the account screen.
     */
    public void resetLocal(final Activity activity) {
        Log.d(TAG, "初始化语言=>" + ToolManager.getInstance().getConfigModel().getLanguage());
        /*
         * 设置语言
         */
        AppLanguageUtils.changeAppLanguage(activity, AppLanguageUtils.getSupportLanguage(ToolManager.getInstance().getConfigModel().getLanguage()), false);
    }


    public void setRegion(Activity activity, String region) {
        mRegion = region == null ? "" : region;
    }

    public String getRegion() {
        return mRegion == null ? "" : mRegion;
    }

    /**
     * Must run before initialize, since it sets isSelfApplication and the application context. The
     * config comes from the asset file, and the language comes from the stored "language" item, or
     * the device locale when that item is empty or absent.
     */
    public void applicationOnCreate(Context context) throws ParametersException {

        mApplicationContext = context;
        isSelfApplication = true;
        try {
            // When the asset file is absent no parse happens, and the rest of the method works on
            // whatever config ToolManager already holds.
            if (AssetHelper.isAssetFileExists(context, CONFIGURE_FILE_NAME)) {
                String json = AssetHelper.getConfigure(context, CONFIGURE_FILE_NAME);
                try {
                    ToolManager.getInstance().setConfigModel(new Gson().fromJson(json, ConfigModel.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure is reported as a ParametersException, so the caller sees
                    // one exception type for a bad configuration file.
                    throw new ParametersException(CONFIGURE_FILE_NAME + " not found");
                }

            }

            FirebaseManager.getInstance().init(context);
            AppsFlyerManager.getInstance().init(context);
            String language = (String) AppUtil.getItem(context, "language", "");
            Log.e(TAG, "applicationOnCreate -> 存储的language:" + language);
            if (language == null || language.length() == 0) {
                language = AppLanguageUtils.getLocaleByLanguage();
                Log.e(TAG, "applicationOnCreate -> 存储的language不存在，获取手机语言:" + language);
            }
            Log.e(TAG, "applicationOnCreate -> 最终 language:" + language);
            ToolManager.getInstance().getConfigModel().setLanguage(language);
        } catch (ParametersException e) {
            // Rethrown separately so that the configuration error reaches the caller, while any
            // other exception in this block, for example from the Firebase or AppsFlyer init, is
            // only printed.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化SDK
     *
     * @param activity Activity Context
     */
    public void initialize(final Activity activity) {
        Log.d(TAG, "#* II: initialize");

        // A missing or finishing activity is reported as event 2 with code 1 and leaves the init
        // state untouched.
        if (activity == null || activity.isFinishing()) {
            EventPublisher.instance().publish(2, 1, "activity is null");
            return;
        }
        if (!isSelfApplication) {

            EventPublisher.instance().publish(2, 1, "please extends SDKApplication or call SDK.applicationOnCreate");
            return;
        }
        /*
         * 设置这个值,如果需要调用GameActivityHelper.getInstance().onActivityResult(int requestCode, int resultCode, Intent data){}
         */
        GameActivityHelper.getInstance().setGameActivity(activity);
        ToolManager.getInstance().init(activity);
        Log.d(TAG, "initialize: " + mApplicationContext);
        ApplicationContextHelper.getInstance().setApplicationContext(activity.getApplicationContext());
        // Only the first activity passed in becomes the parent; later initialize calls keep the
        // existing one.
        if (getParentActivity() == null) {
            setParentActivity(activity);
        }
        // A repeat call while initialized republishes event 1 so the new caller still gets a
        // success callback. A call while an attempt is still running returns silently and leaves
        // the report to that attempt.
        if (isInitializingOrInitialized()) {
            Log.w(TAG, "#* WW: isInitializingOrInitialized");
            if (isInitialized()) {
                EventPublisher.instance().publish(1, "init success");
            }
            return;
        }
        // Marked as initializing before any async work starts, so a second initialize call stops
        // at the check above instead of starting another advertising id lookup and init request.
        // The state returns to 0 when check sees a null activity, when the init request fails,
        // or when the player confirms exit in uninitialize. Each attempt counts its callbacks
        // from zero, so one left by a failed attempt does not count here.
        mInitialized.set(Initializing);
        initCount = 0;
        /*
         * 初始化 log
         */
        LogManager.getInstance().init(activity);

        // The stored "install" item is cast to Boolean, and the default true applies when nothing
        // is stored.
        isFirstRun = (Boolean) AppUtil.getItem(activity, "install", true);
        try {
            // The adid callback and the init response may arrive in either order, and whichever
            // comes second makes check see 2. For example, adid first gives initCount 1 and check
            // does nothing; the init response then gives 2 and Initialize is built.
            Hardware.getGoogleAdid(activity, new Hardware.AdidLister() {
                @Override
                public void onResult(String adid) {
                    initCount += 1;

                    ToolManager.getInstance().setGoogleAdid(adid);
                    check(activity);
                }
            });
            //调用初始化接口
            reqInit(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // adid 和初始化接口都返回后才继续初始化
    private void check(Activity activity) {
        // Resets the counter before doing anything else, so the same attempt cannot construct
        // Initialize twice from one count of 2.
        if (initCount == 2) {
            initCount = 0;
            // The activity captured when initialize was called is used here; if it is null the
            // state returns to 0 and event 2 with code 1 is published.
            if (activity == null) {
                mInitialized.set(0);

                EventPublisher.instance().publish(2, 1, "activity is null on init");
                return;
            }
            new Initialize(activity);
        }
    }

    public void toCustomer(Activity context, String url) {
        FloaterActivity.startActivity(context, url, DynamicResource.getString(context, "xmsdk_customer_title"));
    }

    /**
     * Loads a plugin class by name and calls its init(Activity, String, String, String) with the
     * lounge id, client id and client key from the config's Naver section. It does nothing before
     * init completes, and any reflection failure is only logged.
     */
    public void showForum(final Activity activity) {

        if (!isInitialized()) {
            return;
        }
        String classPath = "com.sdk.plugin.Plug";
        Class<?> pluginClass = null;
        try {
            pluginClass = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "invokeGetInstance: do not find " + classPath);
        }

        try {
            Method init = pluginClass.getMethod("init", Activity.class, String.class, String.class, String.class);
            ConfigModel.NaverDTO naver = ToolManager.getInstance().getConfigModel().getNaver();
            // newInstance needs an accessible no-argument constructor on the plugin class; any
            // exception thrown here or by the invoked init lands in the catch below.
            init.invoke(pluginClass.newInstance(), activity, naver.getLoungeId(), naver.getClientId(), naver.getClientKey());
        } catch (Exception e) {
            Log.e(TAG, "glass.newInstance(): do not find " + classPath);
        }


    }


    /**
     * 隐藏Floater Icon
     *
     * @param activity
     */
    public void onDestroy(Activity activity) {
        // The only step on destroy is hiding the floating icon, and hideAssistor applies its own
        // init and login checks first.
        hideAssistor();
    }

    /**
     * Sends the configured app id as a string parameter. A success stores the init model and
     * counts toward check, and failures follow the rules in onError.
     */
    private void reqInit(final Activity activity) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("app_id", String.valueOf(ToolManager.getInstance().getConfigModel().getAppId()));
        HttpHelper.get(Api.INIT, param, new ResultCallback<CommonResultBean<InitResultModel>>() {
            @Override
            public void onSuccess(CommonResultBean<InitResultModel> response) {
                Log.e(TAG, "VersionName: " + ContextUtils.getVersionName(activity));
                Log.e(TAG, "reqInit_onSuccess_初始化请求: " + response.getBody());
                InitResultModel model = response.getBody();
                ToolManager.getInstance().setInitModel(model);
                // Apple sign-in settings in the config are replaced only when both the client id
                // and the redirect URI are non-empty; otherwise the existing Apple settings
                // remain.
                if (model.getAppleClientId().length() > 0 && response.getBody().getAppleRedirectUri().length() > 0) {
                    ToolManager.getInstance().getConfigModel().setApple(new ConfigModel.AppleDTO(model.getAppleClientId(), model.getAppleRedirectUri()));
                }
                // Counted only after the init model is stored, so when this response is the second
                // result, Initialize already finds the model in ToolManager.
                initCount += 1;
                check(activity);

            }

            @Override
            public void onError(int code, String msg) {
                // Code -1 is retried every 1000 ms with no limit and is never counted toward
                // check. new Handler() binds to the calling thread's Looper, so this relies on
                // onError arriving on a thread that has one. The retry itself runs on the UI
                // thread. Any other code is published as event 2 and ends the attempt, so a later
                // initialize starts again.
                if (code == -1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(() -> reqInit(activity));
                        }
                    }, 1000);

                } else {
                    // Resetting to 0 here is what lets a later initialize call pass the
                    // isInitializingOrInitialized check.
                    mInitialized.set(0);
                    EventPublisher.instance().publish(2, code, msg);
                }
            }
        });
    }

    /**
     * Detaches and drops the current post-login processor; calling this with none attached does
     * nothing.
     */
    public void uninitializedLoginProcessing() {
        if (mPostLoginProcessing != null) {
            mPostLoginProcessing.detach();
            mPostLoginProcessing = null;
        }
    }

    /**
     * Replaces any previous processor, so repeated login screens never leave two processors
     * attached.
     */
    private void getPostLoginProcessing(final Activity activity) {
        uninitializedLoginProcessing();
        mPostLoginProcessing = new PostLoginProcessing(activity);
        mPostLoginProcessing.attach();
    }

    /**
     * 判断是否已经登陆
     *
     * @return 登陆状态
     */
    public boolean isLogined() {
        // Before init completes this reports false whatever user data ToolManager may hold.
        if (!ModuleManager.isInitialized()) {
            return false;
        }
        return ToolManager.getInstance().getUserInfoModel().isLogined();
    }

    /**
     * 显示历史账户
     *
     * @param activity
     */
    public void showHistoryAccount(Activity activity) {
        // Each public entry point maps to one flag set: history (false, false, true), login
        // (false, false, false), guest bind (false, true, false) and switch account (true, false,
        // false).
        pullLogin(activity, false, false, true);
    }

    /**
     * 登陆
     *
     * @param activity Activity
     */
    public void login(final Activity activity) {
        Log.d(TAG, "#* II: login");
        pullLogin(activity, false, false, false);
    }

    /**
     * 游客绑定
     *
     * @param activity
     */
    public void guestBind(Activity activity) {
        Log.d(TAG, "#* II: login");
        pullLogin(activity, false, true, false);
    }

    /**
     * 切换账号
     *
     * @param activity
     */
    public void switchAccount(final Activity activity) {
        Log.d(TAG, "#* II: switchAccount");
        pullLogin(activity, true);
    }

    /**
     * Opens AccountActivity with the three flags as Intent extras named isSwitchAccount, bindGuest
     * and isShowHistory. Without init it publishes event 3 and opens nothing.
     */
    private void pullLogin(final Activity activity, final boolean isSwitchAccount, final boolean bindGuest, final boolean isShowHistory) {
        // The whole sequence runs on the activity's UI thread, so callers may use any thread, and
        // the checks and the screen launch happen in one UI-thread step.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "#* II: pullLogin");
                if (!isInitialized()) {
                    Log.e(TAG, "#* EE: 未初始化或初始化失败， 请先调用 initialize 接口进行初始化");
                    EventPublisher.instance().publish(3,
                            DynamicResource.string(activity, "xmsdk_not_init"));
                    return;
                }
                // getAndSet makes the check and the marking a single atomic step: the first caller
                // sees false and proceeds, and any later caller sees true and returns.
                if (mLoginUIShowing.getAndSet(true)) {
                    Log.w(TAG, "#* WW: login activity has started");
                    return;
                }
                //Reset Lanuage
                resetLocal(activity);
                if (isLogined()) {
                    uninitializedLoginProcessing();
                }
                // A fresh processor is attached before the account screen starts, so it is already
                // listening when that screen reports a result.
                getPostLoginProcessing(activity);
                Intent intent = new Intent();
                intent.setClass(activity, AccountActivity.class);
                intent.putExtra("isSwitchAccount", isSwitchAccount);
                intent.putExtra("bindGuest", bindGuest);
                intent.putExtra("isShowHistory", isShowHistory);
                activity.startActivity(intent);
            }
        });
    }

    private void pullLogin(final Activity activity, final boolean isSwitchAccount) {
        pullLogin(activity, isSwitchAccount, false, false);
    }

    /**
     * 退出登陆
     *
     * @param activity Activity Context
     */
    public void logout(final Activity activity, boolean isSwitchAccount, boolean notice) {
        Log.e("aa", "---------logout");

        Log.d(TAG, "#* II: logout");
        // When nobody is logged in, logout does nothing and publishes no event 12.
        if (!isLogined()) {
            return;
        }
        // Runs before ToolManager.logout because hideAssistor returns early once isLogined is
        // false; destroyAssistor below has no login check, so it can run afterwards.
        hideAssistor();
        uninitializedLoginProcessing();
        ToolManager.getInstance().logout();
        destroyAssistor(activity);
        String message = isSwitchAccount ? "switch" : "logout";
        if (notice) {
            // Event 12 carries the isSwitchAccount flag together with "switch" or "logout"; with
            // notice false the teardown still happens but nothing is published.
            EventPublisher.instance().publish(12, isSwitchAccount, message);
        }
    }

    /**
     * Performs the same floater and post-login teardown as logout but keeps the user logged in and
     * publishes nothing.
     */
    public void hiddenFloater(Activity activity) {
        Log.d(TAG, "#* II: hidden ");
        hideAssistor();
        uninitializedLoginProcessing();
        destroyAssistor(activity);
    }

    /**
     * 提交扩展数据
     *
     * @param context Activity Context
     * @param args    提交参数
     */
    public void submitExtraData(Activity context, final ExtraDataParameters args) {
        try {
            // Gson failures while logging are caught, so logging can never stop the submission.
            Log.e("aaa", "---------submitExtraData:" + new Gson().toJson(args));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("aaa", "submitExtraData: fail");
        }
        // Checks run in a fixed order and the first failure wins: init (event 3), login (event 7),
        // then each field (event 18). Only dataType 1 to 11 passes; for example 0 or 12 gives
        // "datatype error".
        if (!isInitialized()) {
            EventPublisher.instance().publish(3, DynamicResource.string(context, "xmsdk_not_init"));
            return;
        }
        if (!isLogined()) {
            EventPublisher.instance().publish(7, DynamicResource.string(context, "xmsdk_not_login"));
            return;
        }
        //参数判断
        if (args.getDataType() <= 0 || args.getDataType() > 11) {
            EventPublisher.instance().publish(18, "datatype error");
            return;
        }
        // Every string field is rejected when empty; when all pass, a SubmitExtraData is built
        // with a null third argument.
        if (args.getRoleId().length() == 0) {
            EventPublisher.instance().publish(18, "roleId error");
            return;
        }
        if (args.getRoleName().length() == 0) {
            EventPublisher.instance().publish(18, "roleName error");
            return;
        }
        if (args.getServerId().length() == 0) {
            EventPublisher.instance().publish(18, "serverId error");
            return;
        }
        if (args.getServerName().length() == 0) {
            EventPublisher.instance().publish(18, "serverName error");
            return;
        }
        if (args.getRoleLevel().length() == 0) {
            EventPublisher.instance().publish(18, "roleLevel error");
            return;
        }
        //上报数据
        new SubmitExtraData(context, args, null);
    }

    /**
     * 支付
     *
     * @param context    Activity Context
     * @param parameters 支付参数
     */
    public void pay(Context context, final PaymentParameters parameters) {
        try {
            Log.e("aa", "---------pay:" + new Gson().toJson(parameters));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("aa", "pay fail");
        }
        // Checks run in order and the first failure wins: init (3), login (7), role and server
        // fields (10), region (10), then the open-screen flag. Each published failure carries an
        // empty PaymentResponse.
        if (!isInitialized()) {
            Log.e("aa", "----xmsdk_not_init-----");

            EventPublisher.instance().publish(3,
                    new PaymentResponse(), DynamicResource.string(context, "xmsdk_not_init"));
            return;
        }
        if (!isLogined()) {
            Log.e("aa", "----xmsdk_not_login-----");

            EventPublisher.instance().publish(7,
                    new PaymentResponse(), DynamicResource.string(context, "xmsdk_not_login"));
            return;
        }

        if (parameters.getRoleId().length() == 0) {
            Log.e("aa", "----roleId error-----");
            EventPublisher.instance().publish(10,
                    new PaymentResponse(), "roleId error");
            return;
        }
        if (parameters.getRoleName().length() == 0) {
            Log.e("aa", "----roleName error-----");
            EventPublisher.instance().publish(10,
                    new PaymentResponse(), "roleName error");
            return;
        }
        if (parameters.getServerId().length() == 0) {
            Log.e("aa", "----serverId error-----");
            EventPublisher.instance().publish(10,
                    new PaymentResponse(), "serverId error");
            return;
        }
        if (parameters.getServerName().length() == 0) {
            Log.e("aa", "----serverName error-----");
            EventPublisher.instance().publish(10,
                    new PaymentResponse(), "serverName error");
            return;
        }

        // The region must have been set through setRegion before any payment; the default empty
        // value fails here.
        if (getRegion().length() == 0) {
            Log.e("aa", "----region error-----");
            EventPublisher.instance().publish(10,
                    new PaymentResponse(), "please call SDK.setRegion first");
            return;
        }


        //Check whether pay activity is running?
        if (mPaymentUIShowing.getAndSet(true)) {
            Log.e("aa", "----mPaymentUIShowing error-----");
            return;
        }
        // The current region is written into the parameters just before the payment screen
        // receives them.
        parameters.setRegion(getRegion());
        // A non-empty m_url in the init model sends the player to SelectActivity, and an empty one
        // goes straight to PayActivity.
        if (ToolManager.getInstance().getInitModel().getM_url().length() > 0) {
            Log.e("aa", "---------1111");
            SelectActivity.startActivity(context, parameters);
        } else {
            Log.e("aa", "---------2222");
            PayActivity.startActivity(context, parameters);
        }

    }

    /**
     * 区域
     *
     * @param activity
     * @param listener
     */
    public static void getLocation(Activity activity, LocationLister listener) {
        // Static and free of init or login checks, so it can run before initialize. A null body
        // reaches the listener as an empty map, and with a null listener the result is dropped.
        Log.e("aa", "---------getLocation");

        HashMap<String, Object> param = new HashMap<String, Object>();
        HttpHelper.get(Api.LOCATION, param, new ResultCallback<CommonResultBean<Map<String, Object>>>() {
            @Override
            public void onSuccess(CommonResultBean<Map<String, Object>> response) {
                if (listener != null) {
                    listener.onSuccess(response.getBody() == null ? new HashMap<String, Object>() : response.getBody());
                }

            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            }
        });
    }


    /**
     * 获取用户激活状态
     *
     * @param activity
     */
    public void getUserActiveState(final Activity activity, final UserActiveStateLister listener) {
        // Fails with local code 999 before init and 998 before login; network errors pass the
        // server's code and message through unchanged.
        Log.e("aa", "---------getUserActiveState");

        if (!isInitialized()) {
            if (listener != null) {
                listener.onFail(999, DynamicResource.getString(activity, "xmsdk_not_init"));
            }
            return;
        }
        if (!isLogined()) {
            if (listener != null) {
                listener.onFail(998, DynamicResource.getString(activity, "xmsdk_not_login"));
            }
            return;
        }
        // The token is read once, when this anonymous HashMap subclass is built, so a logout after
        // the call does not change the request.
        HttpHelper.get(Api.IS_ACTIVE, new HashMap<String, Object>() {{
            put("token", ToolManager.getInstance().getUserInfoModel().getToken());
        }}, new ResultCallback<CommonResultBean<Integer>>() {
            @Override
            public void onSuccess(CommonResultBean<Integer> response) {

                // Active only when the body is exactly 1; a null body or any other number gives
                // false.
                boolean isActive = response.getBody() != null && response.getBody() == 1;
                if (listener != null) {
                    listener.onSuccess(isActive);
                }

            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onFail(code, msg);
                }
            }

        });
    }

    /**
     * Floater Icon
     *
     * @param activity Activity Context
     */
    public void createAssistor(final Activity activity) {

        // Before init this returns silently; afterwards the activity passed in becomes the parent
        // that showAssistor and hideAssistor use.
        if (!isInitialized()) {
            return;
        }
        FloatButtonUtil.initFloatView(activity);
        mParentActivity = activity;
    }

    /**
     * 销毁SDK,回收SDK所占用的资源
     *
     * @param activity Activity Context
     */
    public void uninitialize(final Activity activity) {

        Log.e("aa", "---------uninitialize");
        // When not initialized no dialog is shown: event 3 and then event 15 are published at
        // once, so the game can still exit.
        if (!isInitialized()) {
            EventPublisher.instance().publish(3, DynamicResource.string(activity, "xmsdk_not_init"));
            EventPublisher.instance().publish(15, "退出遊戲");
            return;
        }
        // Continue publishes event 16. Exit resets the state to 0, releases reporting and
        // publishes event 15. A cancel by back press or an outside tap also publishes event 16.
        mExitConfirmDialog = ExitConfirmDialog.createExitConfirmDialog(activity,
                new ExitConfirmDialog.ExitConfirmDialogListener() {

                    @Override
                    public void onContinue() {
                        mExitConfirmDialog.dismiss();
                        EventPublisher.instance().publish(16, "繼續遊戲");
                    }

                    @Override
                    public void onExit() {
                        // Done first, so that the SDK already reads as not initialized by the time
                        // event 15 reaches the game, and a later initialize can start again.
                        setInitialized(0);//还原状态
                        mExitConfirmDialog.dismiss();
                        ReportManager.getInstance().release(activity);
                        EventPublisher.instance().publish(15, "退出遊戲");
                    }

                });
        mExitConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EventPublisher.instance().publish(16, "繼續遊戲");
            }
        });
        mExitConfirmDialog.setCancelable(true);
        mExitConfirmDialog.setCanceledOnTouchOutside(true);
        mExitConfirmDialog.show();
    }

    /**
     * 获取Floater Icon可见状态
     *
     * @return true - 可见 false - 不可见
     */
    public boolean isAssistorVisible() {
        if (!isInitialized()) {
            return false;
        }
        return FloatButtonUtil.isVisible();
    }

    /**
     * 显示Floater Icon
     */
    public void showAssistor() {
        Log.e("aa", "---------showAssistor");

        showAssistor(1);
    }

    /**
     * Maps a position preset to x and y percentages: 0 to (0, 0), 1 to (0, -1), 2 to (0, 100), 3
     * to (100, 0), 4 to (100, -1), 5 to (100, 100). Any other value goes through showAssistor(),
     * which passes 1 and so gives (0, -1).
     */
    public void showAssistor(int type) {
        switch (type) {
            case 0:
                showAssistor(0, 0);
                break;
            case 1:
                showAssistor(0, -1);
                break;
            case 2:
                showAssistor(0, 100);
                break;
            case 3:
                showAssistor(100, 0);
                break;
            case 4:
                showAssistor(100, -1);
                break;
            case 5:
                showAssistor(100, 100);
                break;
            default:
                showAssistor();
                break;
        }
    }

    /**
     * Guards in order: a parent activity that is not finishing, init (event 3), login (event 7),
     * and the init model's float flag, which returns silently when false.
     */
    private void showAssistor(double percentageX, double percentageY) {
        // Captured before the guards; the callbacks below use this local value even if the parent
        // activity is replaced later.
        Activity activity = getParentActivity();
        if (null == mParentActivity || mParentActivity.isFinishing()) {
            return;
        }
        if (!isInitialized()) {
            EventPublisher.instance().publish(3,
                    DynamicResource.string(mParentActivity, "xmsdk_not_init"));
            return;
        }
        if (!isLogined()) {
            EventPublisher.instance().publish(7,
                    DynamicResource.string(mParentActivity, "xmsdk_not_login"));
            return;
        }
        if (!ToolManager.getInstance().getInitModel().hasFloat()) {
            return;
        }

        // The callbacks hide the button through hideAssistor, or open the customer page or the
        // recharge page and then hide the float button.
        FloatButtonUtil.show(activity, percentageX, percentageY, new FloatButtonUtil.FloatButtonUtilCb() {
            @Override
            public void hide() {
                ModuleManager.getInstance().hideAssistor();
            }

            @Override
            public void showCustomer() {
                SDK.showCustomer(activity);
                FloatButtonUtil.hide();
            }

            @Override
            public void showPay() {
                RechargeHelperActivity.startActivity(activity, ToolManager.getInstance().getInitModel().getRecUrl());
                FloatButtonUtil.hide();
            }
        });
    }

    /**
     * 隐藏Floater Icon
     */
    public void hideAssistor() {
        Log.e("aa", "---------hideAssistor");

        // Uses the same guards as showAssistor, so before init or login this publishes event 3 or
        // 7 instead of removing the button.
        if (null == mParentActivity || mParentActivity.isFinishing()) {
            return;
        }
        if (!isInitialized()) {
            EventPublisher.instance().publish(3,
                    DynamicResource.string(mParentActivity, "xmsdk_not_init"));
            return;
        }
        if (!isLogined()) {
            EventPublisher.instance().publish(7,
                    DynamicResource.string(mParentActivity, "xmsdk_not_login"));
            return;
        }
        if (!ToolManager.getInstance().getInitModel().hasFloat()) {
            return;
        }
        FloatButtonUtil.destroyFloat();
    }

    /**
     * 销毁Floater Icon
     *
     * @param activity Activity Context
     */
    public void destroyAssistor(Activity activity) {
        Log.e("aa", "---------destroyAssistor");


        // Unlike hideAssistor, this checks neither init nor login, so logout can still remove the
        // float after the user data is cleared.
        if (!ToolManager.getInstance().getInitModel().hasFloat()) {
            return;
        }
        FloatButtonUtil.destroyFloat();
    }

    /**
     * Clears the login flag so a new login screen can open, then replays cached store purchases.
     */
    public void loginUIFinished() {
        mLoginUIShowing.set(false);
        queryCacheOrders();
    }

    /**
     * Starts a new thread for each call and posts the common token, product id and order number.
     * It adds purchaseId for Samsung, paymentSN and purchaseToken for One, and receipt for Google.
     * resultCallback goes to HttpHelper.post unchanged.
     */
    public void reqVerifyPay(final PayManager.PayManagerType type, final String p_id, final String verifyString, final String ordersn, final String oneStoreOrderId, final ResultCallback resultCallback) {
        // 在子线程中提交支付校验
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> param = new HashMap<>();
                param.put("token", ToolManager.getInstance().getUserInfoModel().getToken());
                param.put("product_id", p_id);
                param.put("order_sn", ordersn);
                String url = "";
                switch (type) {
                    case Samsung:
                        url = Api.SAMSUNG_PAY_VERIFY;
                        param.put("purchaseId", verifyString);
                        break;
                    case One:
                        url = Api.ONESTORE_PAY_VERIFY;
                        param.put("paymentSN", oneStoreOrderId);
                        param.put("purchaseToken", verifyString);
                        break;
                    case Google:
                        url = Api.GOOGLE_PAY_VERIFY;
                        param.put("receipt", verifyString);
                        break;
                }
                HttpHelper.post(url, param, resultCallback);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Builds the PayManager once, then asks it on every call to dispose of cached purchases; each
     * one it reports goes through reqVerifyPay.
     */
    public void queryCacheOrders() {
        if (mPayManager == null) {
            // mParentActivity is read here only once, so a PayManager created before any parent is
            // set keeps null for good.
            mPayManager = new PayManager(mParentActivity, false, new PayManager.PayManagerLister() {
                @Override
                public void onSuccess(final PayManager.PayManagerExecResultLister listener, final PayManager.PayManagerType type, final String ordersn, final String productId, String verifyString, String oneStoreOrderId) {
                    reqVerifyPay(type, productId, verifyString, ordersn, oneStoreOrderId,
                            new ResultCallback<CommonResultBean<PayNotiResult>>() {
                                @Override
                                public void onSuccess(final CommonResultBean<PayNotiResult> response) {
                                    // Reports the recharge with the currency and amount from the
                                    // verification response before telling the PayManager the
                                    // purchase succeeded.
                                    ReportManager.getInstance().reportRechargeSuccessWithGoogle(ordersn, response.getBody().getCurrency(), response.getBody().getAmount(), productId);
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    if (listener != null) {
                                        listener.onFail();
                                    }
                                }
                            }
                    );
                }

                // Failures and cancels from the PayManager are ignored here, so nothing is
                // published for them.
                @Override
                public void onFail(final PayManager.PayManagerError code, String msg) {
                }

                @Override
                public void onCancel() {

                }

            });
        }
        try {
            // Exceptions are only printed, so loginUIFinished always returns normally even when
            // disposing of cached purchases fails.
            mPayManager.disposeCachePurchases();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must be called when the payment screen closes; until then pay returns without opening
     * anything.
     */
    public void paymentUIFinished() {
        mPaymentUIShowing.set(false);
    }

    public void onResume(final Activity activity) {
        ModuleManager.getInstance().isLogined();
        if (ModuleManager.getInstance().isLogined()) {
            isInitialized();
        }
    }

    public void onPause(final Activity activity) {
        ModuleManager.getInstance().isLogined();
    }

    /**
     * Forwards the activity, request code and grant results to the permissions dispatcher; the
     * permissions array is not passed on.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        //to handle runtime permission
        PermissionsDispatcherHelper.onRequestPermissionsResult(activity, requestCode, grantResults);
    }

    /**
     * The channel id comes from HardwareWrapper and needs no init or login.
     */
    public int getChannelId() {
        return HardwareWrapper.getInstance().getPackageChannel();
    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

}

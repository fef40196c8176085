/*
 * Runs the SDK's login screen as a dialog-sized activity. On create it does one of three things:
 * shows the device's history accounts, makes a one-time guest sign-up on first launch, or calls
 * init, which may leave the work to the presenter's auto login. initPage builds the login,
 * guest-bind and account-bind pages once, and they are swapped inside flContent through a stack of
 * ViewPairs. Every third-party login goes through one shared listener, and the branch it takes is
 * chosen by mThirdLoginTarget and isBindThird, which are set next to each LoginManager.login call.
 * AccountPresenter reports back through the IAccountView methods. Each way out publishes an
 * EventPublisher event and calls finish, which clears the static tempUser.
 */
package com.sdk.game.sdk.ui.account;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sdk.game.component.BaseActivity;
import com.sdk.game.event.EventPublisher;
import com.sdk.game.helper.AppManager;
import com.sdk.game.helper.LogManager;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.network.Api;
import com.sdk.game.network.CommonResultBean;
import com.sdk.game.network.CommonResultListBean;
import com.sdk.game.network.HttpHelper;
import com.sdk.game.network.ResultCallback;
import com.sdk.game.sdk.account.AccountPresenter;
import com.sdk.game.sdk.account.IAccountView;
import com.sdk.game.sdk.account.login.LoginParametersHolder;
import com.sdk.game.sdk.account.register.RegisterParametersHolder;
import com.sdk.game.sdk.manager.LocalViewManager;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.model.AccountListModel;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.sdk.network.parameter.LoginPasswordParameters;
import com.sdk.game.sdk.network.parameter.SimpleRegisterParameters;
import com.sdk.game.sdk.open.response.LoginResponse;
import com.sdk.game.sdk.ui.AccountListDialog;
import com.sdk.game.sdk.ui.CancellationAgreementActivity;
import com.sdk.game.sdk.ui.ChangeAccountDialog;
import com.sdk.game.sdk.ui.FloaterActivity;
import com.sdk.game.sdk.ui.PwdErrorDialog;
import com.sdk.game.sdk.ui.adapter.AccountListAdapter;
import com.sdk.game.util.AppUtil;
import com.sdk.game.util.DynamicResource;
import com.sdk.game.util.ScreenUtil;
import com.sdk.game.util.ToastUtil;
import com.sdk.helper.AppLanguageUtils;
import com.sdk.model.EventChangeLanguage;
import com.sdk.socialsdk.exception.SocialError;
import com.sdk.socialsdk.listener.OnLoginListener;
import com.sdk.socialsdk.manager.LoginManager;
import com.sdk.socialsdk.model.LoginResult;
import com.sdk.socialsdk.model.user.AppleUser;
import com.sdk.socialsdk.model.user.FacebookUser;
import com.sdk.socialsdk.model.user.GoogleUser;
import com.sdk.socialsdk.model.user.NaverUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IAccountView so AccountPresenter can drive the spinner, the change-account dialog and
 * the success or failure outcome; getPresenter creates the presenter lazily and destructor drops
 * it.
 */
public class AccountActivity extends BaseActivity implements IAccountView {
    /**
     * Tags stored in each ViewItem: only the normal login page uses 0, and both bind pages use
     * VIEW_TYPE_REGISTER.
     */
    private static final int VIEW_TYPE_LOGIN_NORMAL = 0;
    private static final int VIEW_TYPE_REGISTER = 1;
    private static final String TAG = AccountActivity.class.getSimpleName();
    /**
     * Guards initPage so the second layout, the three page objects and their listeners are created
     * at most once per activity instance.
     */
    private boolean mInitialized = false;
    private AccountPresenter mPresenter;
    private FrameLayout mFlContent;
    private ViewGroup mViewGroup;
    private ChangeAccountDialog mChangeAccountDialog;
    /**
     * Pages shown inside mFlContent, with the visible one on top; every push holds exactly one
     * view at index 0, which is what removeTopView and addLoginView remove from the frame.
     */
    private Stack<LocalViewManager.ViewPair> mViewStack = new Stack<LocalViewManager.ViewPair>();
    private NormalLogin mNormalLogin;
    private Bind mBind;
    private BindXm mBindXm;
    /**
     * True only while a bind started from the Bind page is pending; plain third-party logins set
     * it false, and onSuccess clears it after handing it to login.
     */
    private boolean isBindThird;
    /**
     * Id last passed to LoginManager.login; onSuccess reads it to decide which user class to cast
     * the result to.
     */
    private int mThirdLoginTarget;
    private boolean isShowHistory;
    /**
     * Set only when the first-launch guest request succeeds, so checkBack can discard that
     * automatically created user if the screen is left with back.
     */
    private boolean isFirst;
    /**
     * Guest user held between guestBindAccount and the Bind page's continue button; while it is
     * non-null, showLoginSuccessView skips the retention log because guestBindAccount already sent
     * one.
     */
    public static UserModel tempUser;
    private final OnLoginListener mOnLoginListener = new OnLoginListener() {
        @Override
        public void onStart() {
            Log.d(TAG, "third login onStart");
        }

        @Override
        public void onSuccess(LoginResult result) {
            ModuleManager.getInstance().resetLocal(AccountActivity.this);
            LoginParametersHolder loginParametersHolder = new LoginParametersHolder();
            // Target 36 gives login type 5 with the Facebook user id and token; 37 gives 7 with
            // the Google token and account; 38 gives 6 with the Apple token; 39 gives 8 with the
            // Naver token. Any other value leaves the holder's fields at their defaults.
            if (mThirdLoginTarget == 36) {
                loginParametersHolder.mLoginType = 5;
                loginParametersHolder.mLoginUserId = ((FacebookUser) result.getBaseUser()).getUserId();
                loginParametersHolder.mLoginToken = ((FacebookUser) result.getBaseUser()).getToken();
            } else if (mThirdLoginTarget == 37) {
                loginParametersHolder.mLoginType = 7;
                loginParametersHolder.mLoginToken = ((GoogleUser) result.getBaseUser()).getToken();
                loginParametersHolder.mAccount = ((GoogleUser) result.getBaseUser()).getAccount();
            } else if (mThirdLoginTarget == 38) {
                loginParametersHolder.mLoginType = 6;
                loginParametersHolder.mLoginToken = ((AppleUser) result.getBaseUser()).getToken();
            } else if (mThirdLoginTarget == 39) {
                loginParametersHolder.mLoginType = 8;
                loginParametersHolder.mLoginToken = ((NaverUser) result.getBaseUser()).getToken();
            }
            Log.d(TAG, "onSuccess_TOKEN received");
            // Passes the bind flag as it was when the button was pressed, then clears it so a
            // later plain login through this shared listener is not sent as a bind.
            login(loginParametersHolder, isBindThird);
            isBindThird = false;
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "third login onCancel");
        }

        @Override
        public void onFailure(SocialError error) {
            // On failure only a toast is shown; mThirdLoginTarget and isBindThird keep the values
            // from the last click.
            ToastUtil.getInstance().show(AccountActivity.this, error.getErrorMsg());
            Log.e(TAG, "third login error msg:" + error.getErrorMsg());
        }
    };

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);
        ModuleManager.getInstance().resetLocal(this);
    }

    /**
     * Creates the presenter on first use, so callers always get an instance; after destructor
     * clears the field, any later call builds a new one.
     */
    private AccountPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = new AccountPresenter(this);
        }
        return mPresenter;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Not initialized: the screen closes without reading config or user data.
        if (!ModuleManager.isInitialized()) {
            finish();
            return;
        }

        // isSwitchAccount and bindGuest are handed to the presenter, while isShowHistory picks the
        // branch below and later stops showLoginFailedView from building the page.
        boolean isSwitchAccount = getIntent().getBooleanExtra("isSwitchAccount", false);
        boolean bindGuest = getIntent().getBooleanExtra("bindGuest", false);
        isShowHistory = getIntent().getBooleanExtra("isShowHistory", false);

        // This first layout is only a placeholder while the screen decides what to show; initPage
        // later replaces the content with xmsdk_fragment_login.
        mViewGroup = (ViewGroup) LayoutInflater.from(this)
                .inflate(DynamicResource.layout(this, "xmsdk_activity_login"), null);
        setContentView(mViewGroup);
        initView(getResources().getConfiguration());

        // Dimming is off while the placeholder is shown; initPage turns FLAG_DIM_BEHIND back on
        // when a real page appears.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        getPresenter().setSwitchAccount(isSwitchAccount);
        getPresenter().setGuestBind(bindGuest);

        if (isShowHistory) {
            getHistorys();
        } else {
            // The "first" item defaults to true and is set to false before the guest request is
            // sent, so a failed request still will not be retried on the next launch.
            boolean first = (boolean) AppUtil.getItem(this, "first", true);
            if (first) {
                AppUtil.setItem(this, "first", false);
                // A user who is already logged in skips the automatic guest sign-up and goes
                // straight to init.
                if (ToolManager.getInstance().getUserInfoModel().isLogined()) {
                    init();
                } else {
                    Log.d(TAG, "FIRST_AUTO_LOGIN");
                    showLoading();
                    HashMap<String, Object> basePost = new HashMap<>();
                    basePost.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
                    basePost.put("aid", ToolManager.getInstance().getGoogleAdid());
                    basePost.put("device_id", ToolManager.getInstance().getDeviceId());
                    // Posts app id, ad id and device id to the guest endpoint; success stores the
                    // returned user with login type 4 and moves to guestBindAccount, and any error
                    // falls back to init.
                    HttpHelper.post(Api.GUEST, basePost, new ResultCallback<CommonResultBean<UserModel>>() {
                        @Override
                        public void onSuccess( CommonResultBean<UserModel> response ) {
                            isFirst = true;
                            UserModel userModel = response.getBody();
                            userModel.setLoginType(4);
                            ToolManager.getInstance().setUserInfoModel(userModel);
                            // response.getBody() is the same object as userModel, so the login
                            // type set above is carried along.
                            guestBindAccount(4, response.getBody());
                        }

                        @Override
                        public void onError( int errorCode, String msg ) {
                            hideLoading();
                            init();
                        }
                    });
                }
            } else {
                init();
            }
        }

    }

    /**
     * Turns a server account_type into the adapter's icon enum: 9→Guest, 1→Account, 2→Facebook,
     * 3→Apple, 4→Google, 5→Naver. Any other code, for example 7, also falls back to Guest. The map
     * is rebuilt on every call.
     */
    private AccountListAdapter.ACCOUNT_TYPE getAccountType( int type ) {
        Map<Integer, AccountListAdapter.ACCOUNT_TYPE> map = new HashMap<Integer, AccountListAdapter.ACCOUNT_TYPE>() {
            {
                put(9, AccountListAdapter.ACCOUNT_TYPE.Guest);
                put(1, AccountListAdapter.ACCOUNT_TYPE.Account);
                put(2, AccountListAdapter.ACCOUNT_TYPE.Facebook);
                put(3, AccountListAdapter.ACCOUNT_TYPE.Apple);
                put(4, AccountListAdapter.ACCOUNT_TYPE.Google);
                put(5, AccountListAdapter.ACCOUNT_TYPE.Naver);
            }
        };
        if (map.containsKey(type)) {
            return map.get(type);
        }
        return AccountListAdapter.ACCOUNT_TYPE.Guest;
    }

    /**
     * Loads this device's history accounts and flattens them for the list dialog: each account
     * becomes a section row followed by one item row per role.
     */
    private void getHistorys() {
        showLoading();
        HashMap<String, Object> basePost = new HashMap<>();
        basePost.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        basePost.put("aid", ToolManager.getInstance().getGoogleAdid());
        basePost.put("device_id", ToolManager.getInstance().getDeviceId());
        HttpHelper.post(Api.HISTORY_ACCOUNTS, basePost, new ResultCallback<CommonResultListBean<AccountListModel>>() {
            @Override
            public void onSuccess( CommonResultListBean<AccountListModel> response ) {
                List<AccountListModel> mergeList = new ArrayList<>();

                // Example: two accounts with 2 roles and 0 roles give 4 rows: a section with its
                // divider line, two role rows, then a section without a line. A non-empty answer
                // also sets "first" to false, so the first-launch guest sign-up cannot run later.
                if (!response.getBody().isEmpty()) {
                    AppUtil.setItem(AccountActivity.this, "first", false);
                    for (AccountListModel account : response.getBody()) {
                        AccountListModel item = new AccountListModel(AccountListAdapter.ITEM_TYPE.ITEM_TYPE_SECTION,
                                getAccountType(account.getAccount_type()), account.getAccount());
                        item.setShowLine(!account.getRoles().isEmpty());
                        mergeList.add(item);
                        for (AccountListModel.AccountListSubModel role : account.getRoles()) {
                            mergeList.add(new AccountListModel(AccountListAdapter.ITEM_TYPE.ITEM_TYPE_ITEM,
                                    role.getServer_name(), role.getRole_name(), role.getLevel()));
                        }
                    }
                }

                hideLoading();
                showHistory(mergeList);
            }

            @Override
            public void onError( int errorCode, String msg ) {
                // On error the dialog still opens, with an empty list, so the user can choose a
                // login method.
                hideLoading();
                showHistory(new ArrayList<AccountListModel>());
            }
        });
    }

    /**
     * Can be called whether or not the dialog was ever created; guestBindAccount and
     * showLoginSuccessView call it to close the list once a login completes.
     */
    private void closeHistory() {
        if (accountListDialog != null && accountListDialog.isShowing()) {
            accountListDialog.dismiss();
        }

    }

    private AccountListDialog accountListDialog = null;

    /**
     * Each call creates a new dialog and overwrites accountListDialog. The login-method buttons
     * start a login without closing the list; the success paths close it later through
     * closeHistory.
     */
    private void showHistory( List<AccountListModel> accountList ) {
        accountListDialog = AccountListDialog.createAccountListDialog(this, accountList,
                new AccountListDialog.AccountListDialogListener() {
                    @Override
                    public void onClose() {
                        // Closing the list ends the whole screen after publishing event 33 with
                        // false.
                        EventPublisher.instance().publish(33, false, null);
                        finish();
                    }

                    @Override
                    public void onAccountClick( String _account ) {
                        closeHistory();
                        // init builds the page because isShowHistory is true, and addLoginView
                        // calls initPage again, so mNormalLogin exists before setAccount pre-fills
                        // the chosen account.
                        init();
                        addLoginView();
                        mNormalLogin.setAccount(_account);
                    }

                    @Override
                    public void onFacebookClick() {
                        // The Facebook button does nothing unless the init model enables Facebook
                        // login; the same check guards the other Facebook entry points.
                        if (!ToolManager.getInstance().getInitModel().hasLoginFacebook()) {
                            return;
                        }
                        fbLogin();
                    }

                    @Override
                    public void onGoogleClick() {
                        googleLogin();
                    }

                    @Override
                    public void onNaverClick() {
                        naverLogin();
                    }

                    @Override
                    public void onAppleClick() {
                        appleLogin();
                    }

                    @Override
                    public void onGuestClick() {
                        guest();
                    }
                });
        accountListDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so language-change events reach
        // onMessageEvent only while the screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Installs a global AppManager countdown listener whose start shows PwdErrorDialog. Only the
     * customer-service button acts, and update ignores ticks. destructor sets the listener to null
     * so AppManager stops calling into this activity.
     */
    private void initPwdCountDown() {
        AppManager.getInstance().setAppManagerCountdownLister(new AppManager.AppManagerCountdownLister() {
            @Override
            public void start( int time ) {
                // Skips the dialog when the activity is already finishing, since a dialog cannot
                // be attached to a closing window.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    PwdErrorDialog.createDialog(getActivity(), new PwdErrorDialog.PwdErrorDialogListener() {
                        @Override
                        public void onCustomer() {
                            ModuleManager.getInstance().toCustomer(AccountActivity.this,
                                    ToolManager.getInstance().getInitModel().getCustomerUrl());
                        }

                        @Override
                        public void onContinue() {

                        }

                        @Override
                        public void onExit() {

                        }
                    }).show();
                }
            }

            @Override
            public void update( int time ) {

            }
        });
    }

    /**
     * Each plain third-party login starts the SDK flow with its target id, records the target and
     * clears isBindThird. The Bind page's handlers use the same ids but set isBindThird to true.
     */
    private void appleLogin() {
        // 苹果登录
        LoginManager.login(this, 38, mOnLoginListener);
        mThirdLoginTarget = 38;
        isBindThird = false;
    }

    private void googleLogin() {
        // Google登录
        LoginManager.login(this, 37, mOnLoginListener);
        mThirdLoginTarget = 37;
        isBindThird = false;
    }

    private void naverLogin() {
        // Naver登录
        LoginManager.login(this, 39, mOnLoginListener);
        mThirdLoginTarget = 39;
        isBindThird = false;
    }

    private void fbLogin() {
        LoginManager.login(this, 36, mOnLoginListener);
        mThirdLoginTarget = 36;
        isBindThird = false;
    }

    /**
     * Guest-bind and history modes always build the page. Otherwise the page is built only when
     * checkAutoLogin returns false; when it returns true, initPage runs later from the
     * change-account dialog or from showLoginFailedView.
     */
    private void init() {
        initPwdCountDown();
        if (getPresenter().isGuestBind()) {
            initPage();
            // mBind is non-null here because initPage has just run or had already run.
            mBind.setGuestBind(getPresenter().isGuestBind());
        } else if (isShowHistory) {
            initPage();
        } else {
            if (!getPresenter().checkAutoLogin()) {
                initPage();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy, while the dialog and presenter are still usable.
        destructor();
        super.onDestroy();
    }

    /**
     * Clears the static tempUser and the lockout listener, reports the UI as finished, cancels any
     * pending auto login and releases the presenter.
     */
    private void destructor() {
        // The change-account dialog is dismissed first so it does not outlive this activity's
        // window.
        if (mChangeAccountDialog != null && mChangeAccountDialog.isShowing()) {
            mChangeAccountDialog.dismiss();
        }
        tempUser = null;
        AppManager.getInstance().setAppManagerCountdownLister(null);
        Log.d(TAG, "#* II: activity finished");
        ModuleManager.getInstance().loginUIFinished();

        if (getPresenter() != null) {
            getPresenter().cancelAutoLogin();
            mPresenter = null;
        }
    }

    /**
     * Sizes the window as a dialog. Landscape always uses the 590dp cap. Portrait uses the smaller
     * of the screen width minus 6% and the cap. Other orientations are left unchanged.
     */
    private void initView( Configuration newConfig ) {
        int screenWidth = ScreenUtil.widthPixels(AccountActivity.this);
        int maxDIalogWidth = ScreenUtil.dip2px(AccountActivity.this, 590);
        // Example: on a 1080 px wide screen, 1080 × 0.06 = 64.8, truncated to 64, so the portrait
        // width is min(1016, maxDIalogWidth).
        int sidePadding = (int) (screenWidth * 0.06F);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // A new LayoutParams is created only when the window returns none; otherwise the
            // existing attributes are changed in place and set again.
            if (params == null) {
                params = new WindowManager.LayoutParams(maxDIalogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            params.width = maxDIalogWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int param_width = Math.min(screenWidth - sidePadding, maxDIalogWidth);
            if (params == null) {
                params = new WindowManager.LayoutParams(param_width, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = param_width;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            getWindow().setAttributes(params);
        }
    }

    /**
     * Swaps the content to the real layout, creates the three page objects and wires their
     * callbacks to this activity, then shows the Bind page for a guest user or the login page
     * otherwise.
     */
    private void initPage() {
        if (mInitialized) {
            return;
        }
        mInitialized = true;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(DynamicResource.layout(this, "xmsdk_fragment_login"), null);

        setContentView(mViewGroup);

        mFlContent = mViewGroup.findViewById(DynamicResource.id(this, "flContent"));

        // In portrait the content frame stretches to the full dialog width and wraps its height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mFlContent.setLayoutParams(param);
        }

        mNormalLogin = new NormalLogin(this);
        mBind = new Bind(this);
        mBindXm = new BindXm(this);

        // Normal-login callbacks: third-party and guest buttons start logins, form submits go to
        // login or register, and the link buttons open web pages or the customer-service screen.
        mNormalLogin.setOnNormalLoginListener(new NormalLogin.OnNormalLoginListener() {
            @Override
            public void onFacebookLoginClick() {
                if (!ToolManager.getInstance().getInitModel().hasLoginFacebook()) {
                    return;
                }
                fbLogin();
            }

            @Override
            public void onNaverLoginClick() {
                naverLogin();
            }

            @Override
            public void onAppleLoginClick() {
                appleLogin();
            }

            @Override
            public void onGoogleLoginClick() {
                googleLogin();
            }

            @Override
            public void onGuestClick() {
                guest();
            }

            @Override
            public void onLogin( LoginParametersHolder loginParametersHolder ) {
                login(loginParametersHolder, false);
            }

            @Override
            public void onRegister( RegisterParametersHolder registerParametersHolder ) {
                register(registerParametersHolder);
            }

            @Override
            public void onForgetPwdClick() {
                addForgetView();
            }

            @Override
            public void onProtocolClick() {
                FloaterActivity.startActivity(AccountActivity.this, ToolManager.getInstance().getInitModel().getProtocolUrl(),
                        DynamicResource.getString(AccountActivity.this, "xmsdk_login_protocol_4"));
            }

            @Override
            public void onTermsClick() {
                FloaterActivity.startActivity(AccountActivity.this, ToolManager.getInstance().getInitModel().getTermUrl(),
                        DynamicResource.getString(AccountActivity.this, "xmsdk_login_protocol_2"));
            }

            @Override
            public void onDelete() {
                CancellationAgreementActivity.startActivity(AccountActivity.this, ToolManager.getInstance().getInitModel().getAccountRemovalUrl());
            }

            @Override
            public void onChangeLanguage( String language ) {
                AppLanguageUtils.changeAppLanguage(AccountActivity.this, language, true);
            }
        });

        // BindXm binds an account and password to the current user through the presenter, and its
        // close button pops it to reveal the page underneath.
        mBindXm.setOnBindXmListener(new BindXm.OnBindXmListener() {
            @Override
            public void onChangeLanguage( String language ) {
                AppLanguageUtils.changeAppLanguage(AccountActivity.this, language, true);
            }

            @Override
            public void onBindClick( LoginParametersHolder loginParametersHolder ) {
                // Builds the bind request from the form's account and password, with the third
                // flag fixed to false.
                LoginPasswordParameters parameters = new LoginPasswordParameters(loginParametersHolder.mAccount,
                        loginParametersHolder.mPassword, false);
                getPresenter().bindByCommon(parameters);
            }

            @Override
            public void onClose() {
                removeTopView();
            }

            @Override
            public void onProtocolClick() {
                FloaterActivity.startActivity(AccountActivity.this, ToolManager.getInstance().getInitModel().getProtocolUrl(),
                        DynamicResource.getString(AccountActivity.this, "xmsdk_login_protocol_4"));
            }

            @Override
            public void onTermsClick() {
                FloaterActivity.startActivity(AccountActivity.this, ToolManager.getInstance().getInitModel().getTermUrl(),
                        DynamicResource.getString(AccountActivity.this, "xmsdk_login_protocol_2"));

            }
        });

        // Bind-page callbacks: the third-party buttons start a login with isBindThird true so the
        // result is sent as a bind, and the account button pushes the BindXm form.
        mBind.setListener(new Bind.OnBindListener() {
            @Override
            public void onChangeLanguage( String language ) {
                AppLanguageUtils.changeAppLanguage(AccountActivity.this, language, true);
            }

            @Override
            public void onBindAccount() {
                addBindXmView();
            }

            @Override
            public void onBindApple() {
                LoginManager.login(AccountActivity.this, 38, mOnLoginListener);
                mThirdLoginTarget = 38;
                isBindThird = true;
            }

            @Override
            public void onContinueGame() {
                // When a guest login has just finished, continuing completes it with the saved
                // lastType and tempUser. Otherwise the presenter continues its own login, or, in
                // guest-bind mode, event 24 is published and the screen closes.
                if (isGuestLoginFinish) {
                    isGuestLoginFinish = false;
                    showLoginSuccessView(lastType, 0, "", tempUser);
                } else {
                    if (!getPresenter().isGuestBind()) {
                        getPresenter().continueLogin();
                    } else {
                        EventPublisher.instance().publish(24);
                        finish();
                    }
                }
            }

            @Override
            public void onBindFacebook() {
                if (!ToolManager.getInstance().getInitModel().hasLoginFacebook()) {
                    return;
                }
                LoginManager.login(AccountActivity.this, 36, mOnLoginListener);
                mThirdLoginTarget = 36;
                isBindThird = true;
            }

            @Override
            public void onBindGoogle() {
                LoginManager.login(AccountActivity.this, 37, mOnLoginListener);
                mThirdLoginTarget = 37;
                isBindThird = true;
            }

            @Override
            public void onChangeAccount() {
                // Clears the saved guest state so a later continue cannot finish with it, then
                // replaces the Bind page with the login page.
                isGuestLoginFinish = false;
                tempUser = null;
                lastType = -1;
                addLoginView();
            }

            @Override
            public void onClose() {
            }
        });

        // The first page depends on the user model already stored in ToolManager.
        if (isGuest()) {
            addBindView();
        } else {
            addLoginView();
        }
    }

    private boolean isGuest() {
        return ToolManager.getInstance().getUserInfoModel().isGuest();
    }

    /**
     * Wraps the form's user name and password in SimpleRegisterParameters for the presenter's
     * simple registration.
     */
    private void register( RegisterParametersHolder parametersHolder ) {
        if (getPresenter() == null) {
            return;
        }
        SimpleRegisterParameters parameters = new SimpleRegisterParameters(parametersHolder.mUserName,
                parametersHolder.mPassword);
        getPresenter().simpleRegister(parameters);
    }

    /**
     * The parameter shadows the field of the same name; the value passed comes from the caller,
     * not from the field. Both trailing presenter flags are always false here.
     */
    private void login( LoginParametersHolder parametersHolder, boolean isBindThird ) {
        if (getPresenter() == null) {
            return;
        }
        getPresenter().login(parametersHolder, isBindThird, false, false);
    }

    private void addForgetView() {
        ModuleManager.getInstance().toCustomer(this, ToolManager.getInstance().getInitModel().getCustomerUrl());
    }

    /**
     * Pushes the form on top of the current page, which is hidden but kept in the stack, so
     * removeTopView on close restores it.
     */
    private void addBindXmView() {

        initPage();
        View contentView = mBindXm.getView();
        mBindXm.reset();
        if (!mViewStack.empty()) {
            mViewStack.peek().setViewsVisibility(View.GONE);
        }
        LocalViewManager.ViewItem viewItem = new LocalViewManager.ViewItem(contentView, VIEW_TYPE_REGISTER);
        LocalViewManager.ViewPair viewPair = new LocalViewManager.ViewPair();
        viewPair.addViewItem(viewItem);
        mViewStack.push(viewPair);
        viewPair.setViewsVisibility(View.VISIBLE);
        mFlContent.addView(contentView);

    }

    /**
     * Pops the current top first and then pushes the Bind page, so it replaces whatever page was
     * showing instead of stacking on it.
     */
    private void addBindView() {
        initPage();
        removeTopView();
        View contentView = mBind.getView();
        mBind.reset();
        if (!mViewStack.empty()) {
            mViewStack.peek().setViewsVisibility(View.GONE);
        }
        LocalViewManager.ViewItem viewItem = new LocalViewManager.ViewItem(contentView, VIEW_TYPE_REGISTER);
        LocalViewManager.ViewPair viewPair = new LocalViewManager.ViewPair();
        viewPair.addViewItem(viewItem);
        mViewStack.push(viewPair);
        viewPair.setViewsVisibility(View.VISIBLE);
        mFlContent.addView(contentView);
    }

    /**
     * Can remove up to two pages. Example: with [Bind, BindXm], removeTopView pops BindXm and
     * shows Bind again, then the pop below removes Bind, leaving the login page alone in the
     * stack.
     */
    private void addLoginView() {

        initPage();
        removeTopView();
        View contentView = mNormalLogin.getView();
        mNormalLogin.reset();
        if (!mViewStack.empty()) {
            LocalViewManager.ViewPair from = mViewStack.pop();
            from.setViewsVisibility(View.GONE);
            mFlContent.removeView(from.getView(0));
        }
        LocalViewManager.ViewItem viewItem = new LocalViewManager.ViewItem(contentView, VIEW_TYPE_LOGIN_NORMAL);
        LocalViewManager.ViewPair viewPair = new LocalViewManager.ViewPair();
        viewPair.addViewItem(viewItem);
        mViewStack.push(viewPair);
        viewPair.setViewsVisibility(View.VISIBLE);
        mFlContent.addView(contentView);
    }

    /**
     * Returns false when there is nothing to pop. Otherwise it removes the top view from the frame
     * and makes the revealed page show its last visible item again.
     */
    private boolean removeTopView() {
        if (mViewStack.size() == 0) {
            return false;
        }
        LocalViewManager.ViewPair from = mViewStack.pop();
        if (from == null) {
            return false;
        }
        from.setViewsVisibility(View.GONE);
        mFlContent.removeView(from.getView(0));

        if (!mViewStack.empty()) {
            LocalViewManager.ViewPair to = mViewStack.peek();
            if (to != null) {
                to.setViewVisibility(to.getLastVisibilityIndex(), View.VISIBLE);
            }
        }

        return true;
    }

    @Override
    public boolean isActivityFinishing() {
        return isFinishing();
    }

    /**
     * Shows the progress indicator from BaseActivity with its first argument false and no message.
     */
    @Override
    public void showLoading() {
        showProgress(false, null);
    }

    /**
     * Both are set by guestBindAccount and read by the Bind page's continue button;
     * onChangeAccount resets them to false and -1.
     */
    private boolean isGuestLoginFinish = false;
    private int lastType = -1;

    /**
     * Called after a guest login. It logs registration for new users, closes the spinner and the
     * history list, saves the type and user for onContinueGame, shows the Bind page with the
     * account's display name and logs retention.
     */
    @Override
    public void guestBindAccount( int type, UserModel user ) {
        if (user != null && user.isRegister()) {
            LogManager.getInstance().register(this, ToolManager.getInstance().getUserInfoModel().getAccount());
        }
        hideLoading();
        closeHistory();
        lastType = type;
        isGuestLoginFinish = true;
        tempUser = user;
        addBindView();
        mBind.setAccount(tempUser.getDisplayName());
        LogManager.getInstance().retention(this, tempUser.getRetainDay(), null);
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    /**
     * Builds a new dialog on every call. Changing account continues the bind for guests or builds
     * the login page for others, and both cancel auto login first. Continuing ends a
     * switch-account session or restarts auto login, and cancelling runs the back logic.
     */
    @Override
    public void showChangeAccountDialog() {
        ChangeAccountDialog.OnChangeAccountDialogListener onChangeAccountDialogListener = new ChangeAccountDialog.OnChangeAccountDialogListener() {
            @Override
            public void onChangeAccount() {
                if (isGuest()) {
                    getPresenter().cancelAutoLogin();
                    mChangeAccountDialog.dismiss();
                    getPresenter().continueBind();
                } else {
                    getPresenter().cancelAutoLogin();
                    mChangeAccountDialog.dismiss();
                    initPage();
                }
            }

            @Override
            public void onContinue() {
                if (getPresenter().isSwitchAccount()) {
                    EventPublisher.instance().publish(10006, true, "");
                    mChangeAccountDialog.dismiss();
                    finish();
                } else {
                    mChangeAccountDialog.dismiss();
                    getPresenter().startAutoLogin();
                }
            }

            @Override
            public void onCancel() {
                mChangeAccountDialog.dismiss();
                getPresenter().cancelAutoLogin();
                checkBack();
            }
        };
        mChangeAccountDialog = new ChangeAccountDialog(this, DynamicResource.style(this, "xmsdk_activity_login_style"), onChangeAccountDialogListener);
        mChangeAccountDialog.show();
    }

    /**
     * Private alias used by the success and failure views; it only dismisses, and the dialog
     * object is kept.
     */
    private void dismissChangeAccountDialog() {
        hideChangeAccountDialog();
    }

    @Override
    public void hideChangeAccountDialog() {
        if (mChangeAccountDialog != null) {
            mChangeAccountDialog.dismiss();
        }
    }

    @Override
    public void setChangeAccountDialogText( String text ) {
        if (mChangeAccountDialog != null) {
            mChangeAccountDialog.setText(text);
        }
    }

    /**
     * Builds a LoginResponse from the user's token and the current time, stores the user as the
     * active one, logs the login, then publishes event 22 in guest-bind mode or 10004 with the
     * switch flag, and finishes.
     */
    @Override
    public void showLoginSuccessView( int type, int retCode, String message, UserModel user ) {
        dismissChangeAccountDialog();
        hideLoading();
        closeHistory();
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setToken(user.getToken());
        loginResponse.setTime(System.currentTimeMillis());
        user.setLoginType(type);
        // 这里设置用户信息
        ToolManager.getInstance().setUserInfoModel(user);
        LogManager.getInstance().login(this, user);
        // Registration is not logged for type 4, the type used by guest() and the first-launch
        // guest call, because guestBindAccount logs it for those users.
        if (user.isRegister() && type != 4) {
            LogManager.getInstance().register(this, ToolManager.getInstance().getUserInfoModel().getAccount());
        }

        // tempUser is non-null only after guestBindAccount, which has already sent the retention
        // log for that user.
        if (tempUser == null) {
            LogManager.getInstance().retention(this, user.getRetainDay(), null);
        }
        if (getPresenter().isGuestBind()) {
            EventPublisher.instance().publish(22);
            finish();
        } else {
            boolean isSwitchAccount = getPresenter().isSwitchAccount();
            EventPublisher.instance().publish(10004, isSwitchAccount, message, loginResponse);
            finish();
        }
    }

    /**
     * Shows the message, resets the active user to an empty UserModel and builds the page unless
     * history mode is active; type 1 also tells the login form to react to the failure.
     */
    @Override
    public void showLoginFailedView( int type, int retCode, String message ) {
        dismissChangeAccountDialog();
        ToastUtil.getInstance().show(AccountActivity.this, message, Toast.LENGTH_SHORT);
        ToolManager.getInstance().setUserInfoModel(new UserModel());
        if (!isShowHistory) {
            initPage();
        }
        if (type == 1) {
            mNormalLogin.doLoginFailed();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Guest login uses type 4, no bind and both trailing flags false, and goes straight to the
     * presenter.
     */
    private void guest() {
        LoginParametersHolder loginParametersHolder = new LoginParametersHolder();
        loginParametersHolder.mLoginType = 4;
        getPresenter().login(loginParametersHolder, false, false, false);
    }

    /**
     * checkBack already calls finish on every branch; super.onBackPressed runs afterwards on the
     * finishing activity.
     */
    @Override
    public void onBackPressed() {
        checkBack();
        super.onBackPressed();
    }

    /**
     * Discards a user created by the first-launch guest sign-up, then publishes the exit event for
     * the current mode (switch account, guest bind or normal login) and closes the screen.
     */
    private void checkBack() {
        if (isFirst) {
            ToolManager.getInstance().setUserInfoModel(new UserModel());
        }
        if (getPresenter().isSwitchAccount()) {// 切换账号的登录
            EventPublisher.instance().publish(10006, true, "");
            finish();
        } else if (getPresenter().isGuestBind()) {// 绑定游客账号
            EventPublisher.instance().publish(24);
            finish();
        } else {// 正常登录
            EventPublisher.instance().publish(10006, false, "");
            finish();
        }
    }

    /**
     * Clears the static guest user on every exit path, because a static field outlives this
     * instance.
     */
    @Override
    public void finish() {
        tempUser = null;
        super.finish();
    }

    /**
     * Handles BACK itself and returns true so the event is consumed; all other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Redraws the text of every page that exists; the null checks are needed because the pages are
     * created only in initPage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent( EventChangeLanguage event ) {
        if (mNormalLogin != null) {
            mNormalLogin.refresh();
        }
        if (mBind != null) {
            mBind.refresh();
        }
        if (mBindXm != null) {
            mBindXm.refresh();
        }
    }

}

/*
 * Drives the account screen's sign-in work. It builds form parameters for password, token, guest,
 * Google, Facebook, Apple and Naver login, and for registration, password binding and account
 * deletion or restore. It posts them through HttpHelper and reports each outcome to the
 * IAccountView with a numeric type code. Every request kind keeps its last Call in its own field,
 * and a new request of that kind cancels the previous one first. Several success paths merge the
 * server's answer into the user model held by ToolManager, and binding calls take their token from
 * AccountActivity.tempUser when it is set. Automatic login is a countdown: checkAutoLogin starts a
 * thread that posts ticks to UIHandler, handleUIMessage counts them down, and the last tick posts
 * a message that runs a token login.
 */
package com.sdk.game.sdk.account;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.game.helper.AppManager;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.network.Api;
import com.sdk.game.network.CommonResultBean;
import com.sdk.game.network.HttpHelper;
import com.sdk.game.network.ResultCallback;
import com.sdk.game.sdk.account.login.LoginParametersHolder;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.sdk.network.parameter.LoginAppleParameters;
import com.sdk.game.sdk.network.parameter.LoginFacebookParameters;
import com.sdk.game.sdk.network.parameter.LoginGoogleParameters;
import com.sdk.game.sdk.network.parameter.LoginNaverParameters;
import com.sdk.game.sdk.network.parameter.LoginPasswordParameters;
import com.sdk.game.sdk.network.parameter.LoginTokenParameters;
import com.sdk.game.sdk.network.parameter.SimpleRegisterParameters;
import com.sdk.game.sdk.ui.account.AccountActivity;
import com.sdk.game.util.DynamicResource;
import com.sdk.game.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;

public class AccountPresenter {
    private static final String TAG = AccountPresenter.class.getSimpleName();
    /**
     * Message codes handled by handleUIMessage: FLAG_AUTO_LOGIN is one countdown tick from the
     * auto-login thread, and FLAG_AUTO_LOGIN_START asks for the token login once the countdown
     * reaches zero.
     */
    private static final int FLAG_AUTO_LOGIN = 1;
    private static final int FLAG_AUTO_LOGIN_START = 2;
    /**
     * Each field holds the in-flight Call of one request kind, and the matching method cancels it
     * before posting a replacement; cancelAutoLogin cancels only the password, register and token
     * ones.
     */
    Call loginPwdTag;
    Call registerTag;
    Call loginGoogleTag;
    Call loginTokenTag;
    Call bindCommonTag;
    Call loginAppleTag;
    Call loginFacebookTag;
    Call loginByGuestTag;
    Call loginNaverTag;
    Call deleteAccountTag;
    Call undeleteAccountTag;
    /**
     * Ticks left before the auto login fires. autoLogin sets it to 5, startAutoLogin forces it to
     * 0, and only handleUIMessage decrements it, on the handler's thread.
     */
    private AtomicInteger mAutoLoginCountDown = new AtomicInteger(0);
    /**
     * Set to true by cancelAutoLogin and by the tick that ends the countdown; because autoLogin
     * swaps in a new object for each run, both act only on the most recent thread.
     */
    private AtomicBoolean mAutoLoginThreadCancel = new AtomicBoolean(false);
    private IAccountView mAccountView;
    /**
     * When true, autoLogin still shows the change-account dialog and name but starts no countdown
     * thread, so no login fires on its own.
     */
    private boolean mIsSwitchAccount = false;
    /**
     * This flag and isGuestBind are only stored and read back through their accessors; no method
     * in this class branches on either.
     */
    private boolean mFromFloatWindow = false;
    private boolean isGuestBind = false;//记录游客绑定状态

    /**
     * Built with Handler's no-argument constructor, so it delivers on the looper of the thread
     * that constructs the presenter; the countdown and the auto login run there.
     */
    private UIHandler mHandler = new UIHandler(this);

    /**
     * The view is required: every flow calls it, starting with showLoading or
     * showChangeAccountDialog.
     */
    public AccountPresenter(IAccountView view) {
        mAccountView = view;
    }

    public boolean isFromFloatWindow() {
        return mFromFloatWindow;
    }

    public boolean isGuestBind() {
        return isGuestBind;
    }

    public void setFromFloatWindow(boolean fromFloatWindow) {
        mFromFloatWindow = fromFloatWindow;
    }

    public void setGuestBind(boolean guestBind) {
        isGuestBind = guestBind;
    }

    public void setSwitchAccount(boolean value) {
        mIsSwitchAccount = value;
    }

    public boolean isSwitchAccount() {
        return mIsSwitchAccount;
    }

    /**
     * Returns true only after starting the auto-login flow. Auto login must be allowed by
     * InternalAccountPreference, the stored user must report isLogined, and its token must be
     * non-empty; any failed check returns false with nothing shown.
     */
    public boolean checkAutoLogin() {
        if (!isAllowAutoLogin()) {
            Log.d(TAG, "#* II: disallow auto login");
            return false;
        }
        UserModel userInfoModel = getLatestLoginAccount();
        if (!userInfoModel.isLogined()) {
            return false;
        }
        String token = userInfoModel.getToken();
        if (TextUtils.isEmpty(token)) {
            Log.w(TAG, "# WW: Token is empty!");
            return false;
        }
        autoLogin(userInfoModel);
        return true;
    }

    /**
     * Zeroes the countdown so the next tick skips the wait. For example, with 3 ticks left, the
     * next FLAG_AUTO_LOGIN decrements 0 to -1, which passes the value <= 0 test and posts the
     * login at once.
     */
    public void startAutoLogin() {
        mAutoLoginCountDown.set(0);
    }

    /**
     * Sets the latest run's stop flag and removes queued tick and start messages from the handler,
     * so any already waiting in the queue never run.
     */
    public void cancelAutoLogin() {
        mAutoLoginThreadCancel.set(true);
        mHandler.removeMessages(FLAG_AUTO_LOGIN);
        mHandler.removeMessages(FLAG_AUTO_LOGIN_START);

        // Only these three request kinds are cancelled; Google, Apple, Facebook, Naver, guest,
        // bind and delete requests keep running.
        if (loginPwdTag != null) HttpHelper.cancelReq(loginPwdTag);
        if (registerTag != null) HttpHelper.cancelReq(registerTag);
        if (loginTokenTag != null) HttpHelper.cancelReq(loginTokenTag);
    }

    public UIHandler getUIHandler() {
        return mHandler;
    }

    /**
     * Re-verifies the stored user's token as a type 3 login with switchAccount true, so a guest
     * answer in loginByToken goes to showLoginSuccessView instead of guestBindAccount. With no
     * stored user it reports a type 3 failure with code -3.
     */
    public void continueLogin() {
        UserModel userInfoModel = getLatestLoginAccount();
        if (userInfoModel == null) {
            mAccountView.hideLoading();
            mAccountView.showLoginFailedView(3, -3, "login fail");
        } else {
            LoginParametersHolder parameters = new LoginParametersHolder();
            parameters.mLoginToken = userInfoModel.getToken();
            parameters.mLoginType = 3;
            login(parameters, false, true, false);
        }
    }

    /**
     * Same token re-login as continueLogin but with switchAccount false, so when the server
     * reports a guest account, loginByToken hands it to guestBindAccount.
     */
    public void continueBind() {
        UserModel userInfoModel = getLatestLoginAccount();
        if (userInfoModel == null) {
            mAccountView.hideLoading();
            mAccountView.showLoginFailedView(3, -3, "login fail");
        } else {
            LoginParametersHolder parameters = new LoginParametersHolder();
            parameters.mLoginToken = userInfoModel.getToken();
            parameters.mLoginType = 3;
            login(parameters, false, false, false);
        }
    }

    /**
     * Shows the change-account dialog with the user's display name and, unless switching accounts,
     * starts a background thread whose ticks count down to a token login with that user's token.
     */
    private void autoLogin(final UserModel user) {
        mAccountView.showChangeAccountDialog();
        String displayName = user.getDisplayName();
        // Five ticks: the first goes out at once and then one per second, so the values run 4, 3,
        // 2, 1, 0 and the login is posted about four seconds after the dialog appears.
        mAutoLoginCountDown.set(5); // 5 seconds
        mAccountView.setChangeAccountDialogText(displayName);
        // No thread is started on this path, so no tick decrements the countdown and no login is
        // posted from here.
        if (isSwitchAccount()) {
            return;
        }

        // Each run gets its own cancel flag, so a new countdown is not stopped by an earlier one
        // and an earlier thread still asleep does not wake into it.
        final AtomicBoolean cancel = mAutoLoginThreadCancel = new AtomicBoolean(false);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The same holder travels with every tick; handleUIMessage forwards it in the
                // FLAG_AUTO_LOGIN_START message to login, where type 3 selects loginByToken.
                LoginParametersHolder parameters = new LoginParametersHolder();
                parameters.mLoginToken = user.getToken();
                parameters.mLoginType = 3;

                // The thread posts a tick to the UI handler right away and then once a second. It
                // never touches the countdown itself; all counting happens in handleUIMessage on
                // the handler's thread. It stops only when its run's flag is set, and it
                // checks that flag before each post, so at most one tick can still be in flight
                // after the flag is set.
                while (!cancel.get()) {
                    // obtainMessage ties the message to mHandler, so the tick is handled on the
                    // handler's looper, not on this worker thread.
                    Message message = mHandler.obtainMessage(FLAG_AUTO_LOGIN, parameters);
                    mHandler.sendMessage(message);

                    // An interrupt is only logged; the loop goes on and rechecks the flag, so
                    // interrupting the thread does not stop it.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    private boolean isAllowAutoLogin() {
        return InternalAccountPreference.getInstance().isAllowAutoLogin();
    }

    /**
     * Returns ToolManager's user model, the one the bind and third-party success callbacks also
     * fetch and update with setters.
     */
    public UserModel getLatestLoginAccount() {
        return ToolManager.getInstance().getUserInfoModel();
    }

    /**
     * Posts account, password and device identifiers to Api.REGISTER. Success is reported as type
     * 2 with the returned user; failure hides loading and shows a type 2 failure.
     */
    public void simpleRegister(final SimpleRegisterParameters parameters) {
        mAccountView.showLoading();
        if (registerTag != null) {
            HttpHelper.cancelReq(registerTag);
        }
        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("account", parameters.getAccount());
        urlParamsMap.put("password", parameters.getPassword());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());

        registerTag = HttpHelper.post(Api.REGISTER, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        // The entered password is set on the returned model from the request
                        // parameters, so the view receives it along with the new user.
                        result.getBody().setPassword(parameters.getPassword());
                        mAccountView.showLoginSuccessView(
                                2,
                                result.getCode(), result.getFirstMsg(),
                                result.getBody());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(
                                2, code, msg);
                    }
                });
    }

    /**
     * Dispatches on mLoginType: 1 password, 3 token, 4 guest, 5 Facebook, 6 Apple, 7 Google, 8
     * Naver; any other value sends nothing and shows nothing. processByThird matters only to
     * Google, Facebook and Apple, where it turns the sign-in into a binding call. switchAccount
     * matters only to the token path, and maintenance is passed to every path but Naver.
     */
    public void login(LoginParametersHolder parameters,
                      boolean processByThird,
                      boolean switchAccount,
                      boolean maintenance) {
        switch (parameters.mLoginType) {
            case 1: // 用户名密码登录
                loginByPassword(new LoginPasswordParameters(
                        parameters.mAccount,
                        parameters.mPassword,
                        maintenance));
                break;
            case 7: // 谷歌登录
                loginByGoogle(new LoginGoogleParameters(
                        parameters.mLoginToken,
                        parameters.mAccount,
                        maintenance),
                        processByThird);
                break;
            // Type 3 is also the type used by continueLogin, continueBind and the auto-login
            // countdown.
            case 3:
                loginByToken(new LoginTokenParameters(parameters.mLoginToken, maintenance), switchAccount);
                break;
            case 4: // 游客
                loginByGuest(maintenance);
                break;
            case 5:
                loginByFacebook(new LoginFacebookParameters(parameters.mLoginToken, parameters.mLoginUserId, maintenance), processByThird);
                break;
            case 6:
                loginByApple(new LoginAppleParameters(parameters.mLoginToken, maintenance), processByThird);
                break;
            // LoginNaverParameters takes only the token, so Naver requests carry no maintenance
            // flag.
            case 8:
                loginByNaver(new LoginNaverParameters(parameters.mLoginToken));
                break;
        }
    }

    /**
     * 绑定请求
     */
    public void bindByCommon(final LoginPasswordParameters parameters) {
        // Binds an account and password to the current session by posting them with a session
        // token to Api.BINDING_COMMON; success and failure are both reported as type 1.
        mAccountView.showLoading();
        if (bindCommonTag != null) {
            HttpHelper.cancelReq(bindCommonTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("account", parameters.getAccount());
        urlParamsMap.put("password", parameters.getPassword());
        // The token comes from AccountActivity.tempUser when it is set, otherwise from
        // ToolManager's stored user; the Google, Apple and Facebook binding calls make the same
        // choice.
        UserModel temp = ToolManager.getInstance().getUserInfoModel();
        if (AccountActivity.tempUser != null) {
            temp = AccountActivity.tempUser;
        }
        urlParamsMap.put("token", temp.getToken());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());
        urlParamsMap.put("maintenance", parameters.isMaintenance());

        bindCommonTag = HttpHelper.post(Api.BINDING_COMMON, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        // Rather than reporting the response body, the callback copies guest
                        // state, creation time, account, deletion state and the entered password
                        // onto the stored user model and reports that model.
                        UserModel userInfoModel = ToolManager.getInstance().getUserInfoModel();

                        UserModel temp = result.getBody();
                        userInfoModel.setGuest(temp.getGuest());
                        userInfoModel.setCreated(temp.getCreated());
                        userInfoModel.setAccount(temp.getAccount());
                        userInfoModel.setPassword(parameters.getPassword());
                        userInfoModel.setDeleted(temp.isDeleted());
                        // A blank token in the answer keeps the stored one; a non-blank one
                        // replaces it.
                        if (temp.getToken().length() > 0) {
                            userInfoModel.setToken(temp.getToken());
                        }
                        // Runs after the response token is applied, so whenever tempUser is set,
                        // its token wins over both the stored and the returned token.
                        if (AccountActivity.tempUser != null) {
                            userInfoModel.setToken(AccountActivity.tempUser.getToken());
                        }
                        mAccountView.showLoginSuccessView(1,
                                result.getCode(), result.getFirstMsg(),
                                userInfoModel);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(1, code, msg);
                    }
                });
    }

    /**
     * Password login guarded by AppManager's error countdown: while getTime is positive it shows a
     * toast with the remaining time from displayTime and sends nothing, not even the loading view.
     */
    private void loginByPassword(final LoginPasswordParameters parameters) {
        if (AppManager.getInstance().getTime() > 0) {
            ToastUtil.getInstance().show(mAccountView.getActivity(), DynamicResource.getString(mAccountView.getActivity(), "xmsdk_pwd_error_countdown_1")
                    + AppManager.getInstance().displayTime()
                    + DynamicResource.getString(mAccountView.getActivity(), "xmsdk_pwd_error_countdown_2"));
            return;
        }
        mAccountView.showLoading();
        if (loginPwdTag != null) {
            HttpHelper.cancelReq(loginPwdTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("account", parameters.getAccount());
        urlParamsMap.put("password", parameters.getPassword());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());
        urlParamsMap.put("maintenance", parameters.isMaintenance());

        loginPwdTag = HttpHelper.post(Api.LOGIN, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        UserModel body = result.getBody();
                        // The entered password is set on the returned user so the view gets it
                        // with the result.
                        body.setPassword(parameters.getPassword());
                        mAccountView.showLoginSuccessView(1,
                                result.getCode(), result.getFirstMsg(),
                                body);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        // Each failed attempt is passed to pwdErrorCountDown. The failure view
                        // appears only if getTime is then at or below zero; if the call leaves it
                        // positive, only loading is hidden and the next attempt hits the toast at
                        // the top.
                        AppManager.getInstance().pwdErrorCountDown();
                        if (AppManager.getInstance().getTime() <= 0) {
                            mAccountView.showLoginFailedView(1, code, msg);
                        }
                    }
                });
    }

    /**
     * Verifies a saved token at Api.VERIFY. toSwitched decides where a guest answer goes: false
     * sends it to guestBindAccount, true to the normal success view. Success and failure are
     * reported with the stored user's login type rather than a fixed code.
     */
    private void loginByToken(final LoginTokenParameters parameters, final boolean toSwitched) {
        mAccountView.showLoading();
        if (loginTokenTag != null) {
            HttpHelper.cancelReq(loginTokenTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("token", parameters.getLoginToken());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());
        urlParamsMap.put("maintenance", parameters.isMaintenance());

        loginTokenTag = HttpHelper.post(Api.VERIFY, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        UserModel userInfoModel = ToolManager.getInstance().getUserInfoModel();
                        UserModel responseUser = result.getBody();
                        // An empty token in the answer is replaced by the stored one, so the
                        // reported user keeps the session token.
                        if (responseUser.getToken().isEmpty()) {
                            responseUser.setToken(userInfoModel.getToken());
                        }
                        // For stored login types 1 and 2, the codes used for password login and
                        // registration, the stored password and type are copied onto the answer so
                        // the reported user still holds them.
                        if (userInfoModel.getLoginType() == 1 ||
                                userInfoModel.getLoginType() == 2) {
                            responseUser.setPassword(userInfoModel.getPassword());
                            responseUser.setLoginType(userInfoModel.getLoginType());
                        }
                        // Only the deletion flag is written back into the stored model here; the
                        // other fields stay on responseUser.
                        userInfoModel.setDeleted(responseUser.isDeleted());
                        // result.getBody() is responseUser, so this tests the server's guest flag
                        // on the verified account.
                        if (result.getBody().isGuest() && !toSwitched) {
                            mAccountView.guestBindAccount(
                                    ToolManager.getInstance().getUserInfoModel().getLoginType(),
                                    responseUser);
                        } else {
                            mAccountView.showLoginSuccessView(
                                    ToolManager.getInstance().getUserInfoModel().getLoginType(),
                                    result.getCode(),
                                    result.getFirstMsg(),
                                    responseUser);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(
                                ToolManager.getInstance().getUserInfoModel().getLoginType(),
                                code, msg);
                    }
                });
    }

    /**
     * Google sign-in. With processByThird the Google token is posted to Api.BINDING_GOOGLE along
     * with the session token, binding Google to the current account; without it the request goes
     * to Api.AUTH_GOOGLE. Either way, success and failure are reported as type 7.
     */
    private void loginByGoogle(LoginGoogleParameters parameters, boolean processByThird) {
        mAccountView.showLoading();
        if (loginGoogleTag != null) {
            HttpHelper.cancelReq(loginGoogleTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("id_token", parameters.getLoginToken());
        urlParamsMap.put("account", parameters.getAccount());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());
        urlParamsMap.put("maintenance", parameters.isMaintenance());

        if (processByThird) {
            UserModel temp = ToolManager.getInstance().getUserInfoModel();
            if (AccountActivity.tempUser != null) {
                temp = AccountActivity.tempUser;
            }
            urlParamsMap.put("token", temp.getToken());
        }
        // The URL choice mirrors the token choice above: the session token is sent only to the
        // binding endpoint.
        String url = Api.AUTH_GOOGLE;
        if (processByThird) {
            url = Api.BINDING_GOOGLE;
        }
        loginGoogleTag = HttpHelper.post(url, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        UserModel userInfoModel = ToolManager.getInstance().getUserInfoModel();
                        UserModel temp = result.getBody();

                        Log.d(TAG, "google_login_onSuccess: " + temp);

                        // As in bindByCommon, the answer is merged into the stored user model
                        // field by field. A non-empty returned token replaces the stored one, and
                        // tempUser's token, when present, overrides both.
                        userInfoModel.setGuest(temp.getGuest());
                        userInfoModel.setCreated(temp.getCreated());
                        userInfoModel.setAccount(temp.getAccount());
                        userInfoModel.setDeleted(temp.isDeleted());
                        if (temp.getToken().length() > 0) {
                            userInfoModel.setToken(temp.getToken());
                        }
                        if (AccountActivity.tempUser != null) {
                            userInfoModel.setToken(AccountActivity.tempUser.getToken());
                        }

                        mAccountView.showLoginSuccessView(
                                7,
                                result.getCode(), result.getFirstMsg(),
                                userInfoModel);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(7, code, msg);
                    }
                });
    }

    /**
     * apple 账号绑定
     */
    private void loginByApple(LoginAppleParameters parameters, boolean processByThird) {
        // Apple sign-in or binding, built like the Google call but with no account field; success
        // and failure are reported as type 6.
        mAccountView.showLoading();
        if (loginAppleTag != null) {
            HttpHelper.cancelReq(loginAppleTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("id_token", parameters.getLoginToken());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());
        urlParamsMap.put("maintenance", parameters.isMaintenance());

        if (processByThird) {
            UserModel temp = ToolManager.getInstance().getUserInfoModel();
            if (AccountActivity.tempUser != null) {
                temp = AccountActivity.tempUser;
            }
            urlParamsMap.put("token", temp.getToken());
        }
        String url = Api.AUTH_APPLE;
        if (processByThird) {
            url = Api.BINDING_APPLE;
        }
        loginAppleTag = HttpHelper.post(url, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        UserModel userInfoModel = ToolManager.getInstance().getUserInfoModel();
                        UserModel temp = result.getBody();
                        // Same merge into the stored model as the Google path: guest state,
                        // creation time, account and deletion flag, then the token from the answer
                        // if non-empty and from tempUser if set.
                        userInfoModel.setGuest(temp.getGuest());
                        userInfoModel.setCreated(temp.getCreated());
                        userInfoModel.setAccount(temp.getAccount());
                        userInfoModel.setDeleted(temp.isDeleted());
                        if (temp.getToken().length() > 0) {
                            userInfoModel.setToken(temp.getToken());
                        }

                        if (AccountActivity.tempUser != null) {
                            userInfoModel.setToken(AccountActivity.tempUser.getToken());
                        }

                        mAccountView.showLoginSuccessView(6,
                                result.getCode(), result.getFirstMsg(),
                                userInfoModel);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(6, code, msg);
                    }
                });
    }

    /**
     * 使用naver登录
     */
    private void loginByNaver(LoginNaverParameters parameters) {
        // Naver sign-in only: there is no binding variant, no maintenance flag and no session
        // token, and the token goes in the accessToken field.
        mAccountView.showLoading();
        if (loginNaverTag != null) {
            HttpHelper.cancelReq(loginNaverTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("accessToken", parameters.getLoginToken());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());

        loginNaverTag = HttpHelper.post(Api.AUTH_NAVER, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        // Reports code 0 and an empty message instead of the server's values, and
                        // passes the returned user without merging it into the stored model.
                        mAccountView.showLoginSuccessView(8, 0, "", result.getBody());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(8, code, msg);
                    }
                }
        );
    }

    /**
     * Requests a guest account for this device. Success never goes to showLoginSuccessView but to
     * guestBindAccount with type 4; failure shows a type 4 failure view.
     */
    private void loginByGuest(boolean maintenance) {
        mAccountView.showLoading();
        if (loginByGuestTag != null) {
            HttpHelper.cancelReq(loginByGuestTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());
        urlParamsMap.put("maintenance", maintenance);

        loginByGuestTag = HttpHelper.post(Api.GUEST, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        mAccountView.guestBindAccount(4,
                                result.getBody());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(4, code, msg);
                    }
                });
    }

    /**
     * Facebook sign-in or binding, built like the Google call with the Facebook user id added;
     * success and failure are reported as type 5.
     */
    private void loginByFacebook(LoginFacebookParameters parameters, boolean processByThird) {
        mAccountView.showLoading();
        if (loginFacebookTag != null) {
            HttpHelper.cancelReq(loginFacebookTag);
        }

        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("id_token", parameters.getLoginToken());
        urlParamsMap.put("user_id", parameters.getmUserId());
        urlParamsMap.put("aid", ToolManager.getInstance().getGoogleAdid());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("firebaseToken", ToolManager.getInstance().getFirebaseToken());
        urlParamsMap.put("maintenance", parameters.isMaintenance());

        if (processByThird) {
            UserModel temp = ToolManager.getInstance().getUserInfoModel();
            if (AccountActivity.tempUser != null) {
                temp = AccountActivity.tempUser;
            }
            urlParamsMap.put("token", temp.getToken());
        }
        String url = Api.AUTH_FACEBOOK;
        if (processByThird) {
            url = Api.BINDING_FACEBOOK;
        }
        loginFacebookTag = HttpHelper.post(url, urlParamsMap,
                new ResultCallback<CommonResultBean<UserModel>>() {
                    @Override
                    public void onSuccess(CommonResultBean<UserModel> result) {
                        UserModel userInfoModel = ToolManager.getInstance().getUserInfoModel();
                        UserModel temp = result.getBody();
                        userInfoModel.setGuest(temp.getGuest());
                        userInfoModel.setCreated(temp.getCreated());
                        userInfoModel.setAccount(temp.getAccount());
                        // Token rule as in the other paths: an empty returned token keeps the
                        // stored one, and tempUser's token, when set, overrides it after the
                        // merge.
                        if (temp.getToken().length() > 0) {
                            userInfoModel.setToken(temp.getToken());
                        }
                        userInfoModel.setDeleted(temp.isDeleted());
                        if (AccountActivity.tempUser != null) {
                            userInfoModel.setToken(AccountActivity.tempUser.getToken());
                        }
                        mAccountView.showLoginSuccessView(
                                5,
                                result.getCode(), result.getFirstMsg(),
                                userInfoModel);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(5, code, msg);
                    }
                });

    }

    /**
     * Asks the server to delete the account of the given token. Success is reported as type -1
     * with no user model; failure is shown as a type -1 failure.
     */
    public void deleteAccount(String token) {
        mAccountView.showLoading();
        if (deleteAccountTag != null) {
            HttpHelper.cancelReq(deleteAccountTag);
        }
        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("token", token);
        urlParamsMap.put("code", "");

        deleteAccountTag = HttpHelper.post(Api.DELETE_ACCOUNT, urlParamsMap,
                new ResultCallback<CommonResultBean<Object>>() {
                    @Override
                    public void onSuccess(CommonResultBean<Object> result) {
                        mAccountView.showLoginSuccessView(-1,
                                0, "",
                                null);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(-1, code, msg);
                    }
                });
    }

    /**
     * Reverses a pending deletion at Api.CANCEL_DELETE_ACCOUNT, reported as type -2 in the same
     * way deleteAccount uses -1.
     */
    public void undeleteAccount(String token) {
        mAccountView.showLoading();
        if (undeleteAccountTag != null) {
            HttpHelper.cancelReq(undeleteAccountTag);
        }
        HashMap<String, Object> urlParamsMap = new HashMap<>();
        urlParamsMap.put("app_id", ToolManager.getInstance().getConfigModel().getAppId());
        urlParamsMap.put("device_id", ToolManager.getInstance().getDeviceId());
        urlParamsMap.put("token", token);

        undeleteAccountTag = HttpHelper.post(Api.CANCEL_DELETE_ACCOUNT, urlParamsMap,
                new ResultCallback<CommonResultBean<Object>>() {
                    @Override
                    public void onSuccess(CommonResultBean<Object> result) {
                        mAccountView.showLoginSuccessView(-2,
                                0, "",
                                null);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        mAccountView.hideLoading();
                        mAccountView.showLoginFailedView(-2, code, msg);
                    }
                });
    }


    /**
     * Holds the presenter weakly so queued ticks do not keep it alive, and drops any message once
     * the presenter is gone or the view says its activity is finishing.
     */
    private static class UIHandler extends Handler {
        private WeakReference<AccountPresenter> mWeakRef = null;

        public UIHandler(AccountPresenter presenter) {
            mWeakRef = new WeakReference<AccountPresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            AccountPresenter presenter = mWeakRef.get();
            if (presenter != null) {
                // A finishing activity swallows the message, which is only logged, so neither a
                // tick nor the login start reaches handleUIMessage.
                if (!presenter.mAccountView.isActivityFinishing()) {
                    presenter.handleUIMessage(msg);
                } else {
                    Log.w(TAG, "# WW: finishing is true " + msg.what);
                }
            }
        }
    }

    /**
     * Runs on the handler's thread and is the only place the countdown is decremented or the login
     * start is acted on.
     */
    private void handleUIMessage(Message msg) {
        switch (msg.what) {
            case FLAG_AUTO_LOGIN:
                // decrementAndGet returns the new value: 5 becomes 4 on the first tick, and a
                // countdown already zeroed by startAutoLogin becomes -1, which still triggers the
                // login below.
                int value = mAutoLoginCountDown.decrementAndGet();
                // At zero or below, the dialog is hidden, a start message carrying the same
                // parameters is posted unless the activity is finishing, and the stop flag is set
                // so the thread stops posting regular ticks.
                if (value <= 0) {
                    mAccountView.hideChangeAccountDialog();
                    if (!mAccountView.isActivityFinishing()) {
                        Message message = mHandler.obtainMessage(FLAG_AUTO_LOGIN_START, msg.obj);
                        mHandler.sendMessage(message);
                    }
                    // This sets the flag object of the latest run, the one autoLogin last stored
                    // in mAutoLoginThreadCancel.
                    mAutoLoginThreadCancel.set(true);
                }
                break;

            case FLAG_AUTO_LOGIN_START:
                LoginParametersHolder parameters = (LoginParametersHolder) msg.obj;
                // The holder carries type 3, so this runs loginByToken with switchAccount false,
                // and a guest answer goes to guestBindAccount; processByThird and maintenance are
                // both false.
                login(parameters, false, false, false);
                break;
        }
    }
}

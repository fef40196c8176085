/*
 * Implemented by the account screen. It covers loading state, login success or failure, guest
 * binding and the change-account dialog, plus two queries about the hosting activity.
 */
package com.sdk.game.sdk.account;

import android.app.Activity;

import com.sdk.game.sdk.model.UserModel;

/**
 * What AccountPresenter asks of the account screen.
 */
public interface IAccountView {

    void showLoading();

    void hideLoading();

    void showLoginSuccessView(int type, int retCode, String message, UserModel user);

    void showLoginFailedView(int type, int retCode, String message);

    void guestBindAccount(int type, UserModel user);

    void showChangeAccountDialog();

    void hideChangeAccountDialog();

    void setChangeAccountDialogText(String text);

    boolean isActivityFinishing();

    Activity getActivity();
}

/*
 * Shows the account removal terms in a WebView. Based on the stored user's deleted flag, it also
 * shows either the delete section or the undelete button. Both buttons send the user's token, read
 * once in onCreate, through AccountPresenter, which reports back through the IAccountView methods
 * this activity implements. After a successful delete the player is logged out; after a successful
 * undelete the deleted mark is cleared and the user saved again. The page then finishes. Only the
 * loading and result methods do anything here.
 */
package com.sdk.game.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdk.game.component.BaseActivity;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.account.AccountPresenter;
import com.sdk.game.sdk.account.IAccountView;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.model.UserModel;
import com.sdk.game.util.DynamicResource;
import com.sdk.game.util.ToastUtil;

/**
 * The account removal terms. The current user may ask for the account to be deleted (after
 * agreeing to the terms) or, when it is marked deleted, take that back.
 */
public class CancellationAgreementActivity extends BaseActivity implements IAccountView {
    private static final String EXTRA_URL = "url";
    private AccountPresenter mPresenter;
    private CheckBox mAgree;

    /**
     * Starts the page with the terms URL as an extra. If the extra is missing, an empty URL is
     * loaded.
     */
    public static void startActivity(Activity activity, String url) {
        Intent intent = new Intent(activity, CancellationAgreementActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DynamicResource.layout(this, "xmsdk_activity_cancellation"));
        // Created before any button is wired, since both click listeners use it.
        mPresenter = new AccountPresenter(this);
        WebView webView = findViewById(DynamicResource.id(this, "wvTerms"));
        // A plain WebViewClient keeps links inside this view instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(url == null ? "" : url);

        // The cast assumes that the cbAgree view in the layout is a CheckBox.
        mAgree = (CheckBox) text("cbAgree", "xmsdk_delete_agree");
        TextView delete = text("btnDelete", "xmsdk_delete_account");
        TextView undelete = text("btnUndelete", "xmsdk_undelete");
        // Read once here. If the stored user changes while the page is open, the buttons still
        // send this token.
        final String token = ToolManager.getInstance().getUserInfoModel().getToken();
        boolean deleted = ToolManager.getInstance().getUserInfoModel().isDeleted();
        // Exactly one of the delete section and the undelete button is visible, chosen by the
        // deleted flag.
        findViewById(DynamicResource.id(this, "llDelete")).setVisibility(deleted ? View.GONE : View.VISIBLE);
        undelete.setVisibility(deleted ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> {
            // The checkbox only guards deletion. Undelete needs no agreement.
            if (!mAgree.isChecked()) {
                ToastUtil.getInstance().show(this, DynamicResource.getString(this, "xmsdk_delete_need_agree"));
                return;
            }
            mPresenter.deleteAccount(token);
        });
        undelete.setOnClickListener(v -> mPresenter.undeleteAccount(token));
    }

    private TextView text(String id, String name) {
        TextView view = findViewById(DynamicResource.id(this, id));
        view.setText(DynamicResource.getString(this, name));
        return view;
    }

    @Override
    public void showLoading() {
        showProgress(false, null);
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    /**
     * Type -1: deleted, the player is logged out. Type -2: undeleted, the stored user is no
     * longer marked deleted.
     */
    @Override
    public void showLoginSuccessView(int type, int retCode, String message, UserModel user) {
        dismissProgress();
        if (type == -1) {
            ToastUtil.getInstance().show(this, DynamicResource.getString(this, "xmsdk_delete_success"));
            ModuleManager.getInstance().logout(this, false, true);
        } else if (type == -2) {
            // Reads the stored user, changes it and writes it back, so later reads see it as not
            // deleted.
            UserModel current = ToolManager.getInstance().getUserInfoModel();
            current.setDeleted(false);
            ToolManager.getInstance().setUserInfoModel(current);
        }
        // Any other type also finishes the page, with no further action.
        finish();
    }

    @Override
    public void showLoginFailedView(int type, int retCode, String message) {
        // A failure keeps the page open so the player can try again, and only the message is
        // shown.
        ToastUtil.getInstance().show(this, message);
    }

    @Override
    public void guestBindAccount(int type, UserModel user) {
    }

    @Override
    public void showChangeAccountDialog() {
    }

    @Override
    public void hideChangeAccountDialog() {
    }

    @Override
    public void setChangeAccountDialogText(String text) {
    }

    @Override
    public boolean isActivityFinishing() {
        return isFinishing();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}

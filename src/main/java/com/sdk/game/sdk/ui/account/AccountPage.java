package com.sdk.game.sdk.ui.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.account.login.LoginParametersHolder;
import com.sdk.game.util.DynamicResource;
import com.sdk.game.util.ToastUtil;
import com.sdk.helper.AppLanguageUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the three account pages share: the inflated layout, the language button and the texts
 * that refresh() sets again from the string resources after a language change.
 */
abstract class AccountPage {
    protected final Activity mActivity;
    private final View mView;
    private final Map<TextView, String> mTexts = new LinkedHashMap<>();
    private final Map<TextView, String> mHints = new LinkedHashMap<>();

    AccountPage(Activity activity, String layout) {
        mActivity = activity;
        mView = LayoutInflater.from(activity).inflate(DynamicResource.layout(activity, layout), null);
        text("tvLanguage", "xmsdk_language").setOnClickListener(v -> onChangeLanguage(nextLanguage()));
    }

    public View getView() {
        return mView;
    }

    /**
     * Sets every text and hint again from the strings of the current language.
     */
    public void refresh() {
        for (Map.Entry<TextView, String> entry : mTexts.entrySet()) {
            entry.getKey().setText(string(entry.getValue()));
        }
        for (Map.Entry<TextView, String> entry : mHints.entrySet()) {
            entry.getKey().setHint(string(entry.getValue()));
        }
    }

    protected abstract void onChangeLanguage(String language);

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(String id) {
        return (T) mView.findViewById(DynamicResource.id(mActivity, id));
    }

    protected String string(String name) {
        return DynamicResource.getString(mActivity, name);
    }

    /**
     * Finds a TextView (or Button) and gives it the named string, now and on each refresh().
     */
    protected TextView text(String id, String name) {
        TextView view = find(id);
        mTexts.put(view, name);
        view.setText(string(name));
        return view;
    }

    protected TextView hint(String id, String name) {
        TextView view = find(id);
        mHints.put(view, name);
        view.setHint(string(name));
        return view;
    }

    protected TextView button(String id, String name, Runnable action) {
        TextView view = text(id, name);
        view.setOnClickListener(v -> action.run());
        return view;
    }

    /**
     * The account login typed into the two fields, or null, with a toast, when one is empty.
     */
    protected LoginParametersHolder typedLogin(TextView account, TextView password) {
        if (account.getText().toString().trim().isEmpty() || password.getText().length() == 0) {
            ToastUtil.getInstance().show(mActivity, string("xmsdk_empty_field"));
            return null;
        }
        LoginParametersHolder holder = new LoginParametersHolder();
        holder.mLoginType = 1;
        holder.mAccount = account.getText().toString().trim();
        holder.mPassword = password.getText().toString();
        return holder;
    }

    private static String nextLanguage() {
        List<String> languages = AppLanguageUtils.SUPPORT_LANGUAGES;
        String current = AppLanguageUtils.getSupportLanguage(ToolManager.getInstance().getConfigModel().getLanguage());
        return languages.get((languages.indexOf(current) + 1) % languages.size());
    }
}

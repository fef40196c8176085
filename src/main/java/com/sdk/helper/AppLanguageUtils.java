package com.sdk.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.sdk.game.helper.ToolManager;
import com.sdk.game.util.AppUtil;
import com.sdk.model.EventChangeLanguage;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AppLanguageUtils {
    /**
     * The languages the SDK's texts are written in; the first is the fallback.
     */
    public static final List<String> SUPPORT_LANGUAGES = Arrays.asList("en", "zh");

    public static String getLocaleByLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSupportLanguage(String language) {
        return SUPPORT_LANGUAGES.contains(language) ? language : SUPPORT_LANGUAGES.get(0);
    }

    /**
     * Applies the language to the context's resources and stores it; with notify, the account
     * pages are told to set their texts again.
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, String language, boolean notify) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        AppUtil.setItem(context, "language", language);
        ToolManager.getInstance().getConfigModel().setLanguage(language);
        if (notify) {
            EventBus.getDefault().post(new EventChangeLanguage(language));
        }
    }
}

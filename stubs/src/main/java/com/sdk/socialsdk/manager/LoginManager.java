/*
 * Stand-in for the sign-in service's client (Facebook, Google, Apple and Naver sign-in), which
 * is outside code that can't be had here. A plain dialog asks for the provider account, and the
 * token it gives is "<provider>:<account>", the form the SDK's server accepts.
 */
package com.sdk.socialsdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.sdk.socialsdk.exception.SocialError;
import com.sdk.socialsdk.listener.OnLoginListener;
import com.sdk.socialsdk.model.LoginResult;
import com.sdk.socialsdk.model.user.AppleUser;
import com.sdk.socialsdk.model.user.BaseUser;
import com.sdk.socialsdk.model.user.FacebookUser;
import com.sdk.socialsdk.model.user.GoogleUser;
import com.sdk.socialsdk.model.user.NaverUser;

import java.util.Locale;

public class LoginManager {
    private static final String[] NAMES = {"Facebook", "Google", "Apple", "Naver"};

    /**
     * Signs in with the target's provider: 36 Facebook, 37 Google, 38 Apple, 39 Naver.
     */
    public static void login(Activity activity, final int target, final OnLoginListener listener) {
        if (target < 36 || target > 39) {
            listener.onFailure(new SocialError("unknown sign-in target " + target));
            return;
        }
        final String name = NAMES[target - 36];
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(name + " account");
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Sign in with " + name)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String account = input.getText().toString().trim();
                    if (account.isEmpty()) {
                        listener.onFailure(new SocialError("no " + name + " account given"));
                    } else {
                        listener.onSuccess(new LoginResult(user(target, account,
                                name.toLowerCase(Locale.ROOT) + ":" + account)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        dialog.show();
        listener.onStart();
    }

    private static BaseUser user(int target, String account, String token) {
        switch (target) {
            case 36:
                return new FacebookUser(account, token);
            case 37:
                return new GoogleUser(account, token);
            case 38:
                return new AppleUser(token);
            default:
                return new NaverUser(token);
        }
    }
}

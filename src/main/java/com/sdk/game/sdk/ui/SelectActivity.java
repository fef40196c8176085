/*
 * Holds the payment parameters handed over by PayActivity.start and sends the player to one of two
 * payment routes. Each button sets mChosen before finish(), and that is what stops onDestroy from
 * reporting a cancel. Only a leave without a choice, and not a configuration change, frees the
 * flag and publishes event 10.
 */
package com.sdk.game.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.sdk.game.event.EventPublisher;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.open.parameters.PaymentParameters;
import com.sdk.game.sdk.open.response.PaymentResponse;
import com.sdk.game.sdk.ui.pay.PayActivity;
import com.sdk.game.util.DynamicResource;

/**
 * Lets the player choose store payment (PayActivity, which then owns the payment flag) or web
 * payment (the init model's m_url). Leaving otherwise publishes 10 and frees the payment flag.
 */
public class SelectActivity extends Activity {
    private PaymentParameters mParameters;
    /**
     * Set by either button before finish(); onDestroy reads it to tell a choice from a back press.
     */
    private boolean mChosen = false;

    public static void startActivity(Context context, PaymentParameters parameters) {
        PayActivity.start(context, SelectActivity.class, parameters);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(DynamicResource.layout(this, "xmsdk_activity_select"));
        mParameters = PayActivity.parameters(this);
        findViewById(DynamicResource.id(this, "btnStorePay")).setOnClickListener(v -> {
            mChosen = true;
            PayActivity.startActivity(this, mParameters);
            finish();
        });
        findViewById(DynamicResource.id(this, "btnWebPay")).setOnClickListener(v -> {
            mChosen = true;
            // The web URL is m_url with the session token, product, role and server added as query
            // parameters. The flag is freed here because no payment screen of this SDK follows
            // this route.
            String url = Uri.parse(ToolManager.getInstance().getInitModel().getM_url()).buildUpon()
                    .appendQueryParameter("token", ToolManager.getInstance().getUserInfoModel().getToken())
                    .appendQueryParameter("product_id", mParameters.getProductId())
                    .appendQueryParameter("role_id", mParameters.getRoleId())
                    .appendQueryParameter("server_id", mParameters.getServerId())
                    .build().toString();
            FloaterActivity.startActivity(this, url, DynamicResource.getString(this, "xmsdk_pay_web"));
            ModuleManager.getInstance().paymentUIFinished();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isChangingConfigurations() is true while a rotation recreates the screen, and that is
        // not a cancel.
        if (!mChosen && !isChangingConfigurations()) {
            ModuleManager.getInstance().paymentUIFinished();
            EventPublisher.instance().publish(10, new PaymentResponse(), DynamicResource.getString(this, "xmsdk_pay_cancel"));
        }
    }
}

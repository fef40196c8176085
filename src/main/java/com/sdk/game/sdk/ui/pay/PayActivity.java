/*
 * Runs one store purchase per launch. onCreate shows a blocking progress and createOrder asks the
 * server for an order number. PayManager buys the product under that order number, and mPayLister
 * then has the server verify the purchase. Every ending (success, failure, cancel or the screen
 * being destroyed) goes through conclude, and mConcluded makes only the first one count. start()
 * also serves SelectActivity, which reads the same extra with parameters().
 */
package com.sdk.game.sdk.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sdk.game.component.BaseActivity;
import com.sdk.game.event.EventPublisher;
import com.sdk.game.helper.ReportManager;
import com.sdk.game.helper.ToolManager;
import com.sdk.game.network.Api;
import com.sdk.game.network.CommonResultBean;
import com.sdk.game.network.HttpHelper;
import com.sdk.game.network.ResultCallback;
import com.sdk.game.sdk.manager.ModuleManager;
import com.sdk.game.sdk.model.PayNotiResult;
import com.sdk.game.sdk.open.parameters.PaymentParameters;
import com.sdk.game.sdk.open.response.PaymentResponse;
import com.sdk.game.util.DynamicResource;
import com.sdk.pay.PayManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Store payment: creates an order on the server, buys it through PayManager and has the server
 * verify the purchase. Publishes 9 on success and 10 on any failure or cancel, frees the payment
 * flag once and finishes.
 */
public class PayActivity extends BaseActivity {
    private static final String EXTRA_PARAMETERS = "parameters";
    private PaymentParameters mParameters;
    /**
     * Empty until the server returns an order, so a result published before that carries an empty
     * order number.
     */
    private String mOrderSn = "";
    /**
     * Kept so onDestroy can cancel the order request if the screen goes away before the server
     * answers.
     */
    private Call mOrderCall;
    private boolean mConcluded = false;

    public static void startActivity(Context context, PaymentParameters parameters) {
        start(context, PayActivity.class, parameters);
    }

    /**
     * Starts a payment screen with the parameters, which it reads with parameters(activity).
     */
    public static void start(Context context, Class<? extends Activity> page, PaymentParameters parameters) {
        Intent intent = new Intent(context, page);
        intent.putExtra(EXTRA_PARAMETERS, parameters);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParameters = parameters(this);
        if (savedInstanceState != null) {
            // Recreated: the payment ended with the previous instance.
            mConcluded = true;
            finish();
            return;
        }
        // Not cancelable: leaving while the store or the server answers would lose the result.
        showProgress(false, DynamicResource.getString(this, "xmsdk_pay_waiting"));
        createOrder();
    }

    public static PaymentParameters parameters(Activity activity) {
        return (PaymentParameters) activity.getIntent().getSerializableExtra(EXTRA_PARAMETERS);
    }

    private void createOrder() {
        Map<String, Object> param = new HashMap<>();
        param.put("token", ToolManager.getInstance().getUserInfoModel().getToken());
        param.put("product_id", mParameters.getProductId());
        param.put("role_id", mParameters.getRoleId());
        param.put("role_name", mParameters.getRoleName());
        param.put("server_id", mParameters.getServerId());
        param.put("server_name", mParameters.getServerName());
        param.put("region", mParameters.getRegion());
        mOrderCall = HttpHelper.post(Api.ORDER, param, new ResultCallback<CommonResultBean<Map<String, Object>>>() {
            @Override
            public void onSuccess(CommonResultBean<Map<String, Object>> response) {
                // A missing body or a missing order_sn counts as a failed order; the server's
                // first message becomes the event message.
                Object orderSn = response.getBody() == null ? null : response.getBody().get("order_sn");
                if (orderSn == null) {
                    conclude(10, response.getFirstMsg());
                    return;
                }
                // String.valueOf turns whatever type the JSON value has into the order number
                // handed to the store.
                mOrderSn = String.valueOf(orderSn);
                new PayManager(PayActivity.this, true, mPayLister).buy(mParameters.getProductId(), mOrderSn);
            }

            @Override
            public void onError(int code, String msg) {
                conclude(10, msg);
            }
        });
    }

    private final PayManager.PayManagerLister mPayLister = new PayManager.PayManagerLister() {
        @Override
        public void onSuccess(final PayManager.PayManagerExecResultLister listener, PayManager.PayManagerType type, final String ordersn, final String productId, String verifyString, String oneStoreOrderId) {
            ModuleManager.getInstance().reqVerifyPay(type, productId, verifyString, ordersn, oneStoreOrderId,
                    new ResultCallback<CommonResultBean<PayNotiResult>>() {
                        @Override
                        public void onSuccess(CommonResultBean<PayNotiResult> response) {
                            // With no body, the report gets a fresh PayNotiResult with that
                            // class's default currency and amount.
                            PayNotiResult result = response.getBody() == null ? new PayNotiResult() : response.getBody();
                            ReportManager.getInstance().reportRechargeSuccessWithGoogle(ordersn, result.getCurrency(), result.getAmount(), productId);
                            // The result listener that PayManager handed in hears the server's
                            // verdict before the event is published.
                            listener.onSuccess();
                            conclude(9, DynamicResource.getString(PayActivity.this, "xmsdk_pay_success"));
                        }

                        @Override
                        public void onError(int code, String msg) {
                            listener.onFail();
                            conclude(10, msg);
                        }
                    });
        }

        @Override
        public void onFail(PayManager.PayManagerError code, String msg) {
            conclude(10, msg);
        }

        @Override
        public void onCancel() {
            conclude(10, DynamicResource.getString(PayActivity.this, "xmsdk_pay_cancel"));
        }
    };

    /**
     * Frees the payment flag (before the event, so the game may pay again from it), publishes the
     * result and finishes; only the first call counts.
     */
    private void conclude(int event, String message) {
        if (mConcluded) {
            return;
        }
        mConcluded = true;
        dismissProgress();
        ModuleManager.getInstance().paymentUIFinished();
        EventPublisher.instance().publish(event, new PaymentResponse(mOrderSn, mParameters.getProductId()), message);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the order request keeps its callback from reaching a destroyed screen.
        // conclude then publishes a cancel only if nothing has ended the payment yet. For example,
        // after a success, conclude has already set mConcluded and called finish(), so this call
        // returns at once.
        if (mOrderCall != null) {
            HttpHelper.cancelReq(mOrderCall);
        }
        conclude(10, DynamicResource.getString(this, "xmsdk_pay_cancel"));
        super.onDestroy();
    }
}

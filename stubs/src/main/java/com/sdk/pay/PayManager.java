/*
 * Stand-in for the store billing client (Google Play, Samsung and ONE store billing), which is
 * not served here. It answers unpaid: the store holds no purchase, so disposeCachePurchases finds
 * none and a buy ends in onFail. Only the tests (package com.sdk.pay) put purchases into
 * PURCHASES; nothing in the SDK does.
 */
package com.sdk.pay;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PayManager {
    private static final String TAG = "PayManager";

    public enum PayManagerType {Samsung, One, Google}

    public enum PayManagerError {
        /** No activity to open the store on. */
        BillingUnavailable,
        /** This manager only processes cached purchases. */
        NotForBuying,
        /** The store holds no purchase of the product: nothing was paid. */
        Unpaid
    }

    public interface PayManagerLister {
        void onSuccess(PayManagerExecResultLister listener, PayManagerType type, String ordersn, String productId, String verifyString, String oneStoreOrderId);

        void onFail(PayManagerError code, String msg);

        void onCancel();
    }

    /** Told whether the server accepted the purchase: onSuccess consumes it, onFail keeps it. */
    public interface PayManagerExecResultLister {
        void onSuccess();

        void onFail();
    }

    /** A purchase the store holds until it is consumed. */
    static class Purchase {
        final PayManagerType type;
        final String productId;
        final String token;
        String orderSn;
        final String storeOrderId;

        Purchase(PayManagerType type, String productId, String token, String orderSn, String storeOrderId) {
            this.type = type;
            this.productId = productId;
            this.token = token;
            this.orderSn = orderSn;
            this.storeOrderId = storeOrderId;
        }
    }

    /** The store's purchases not yet consumed. */
    static final List<Purchase> PURCHASES = Collections.synchronizedList(new ArrayList<Purchase>());

    private final Activity mActivity;
    private final boolean mForBuying;
    private final PayManagerLister mLister;

    /**
     * @param forBuying false when this manager only processes cached purchases
     */
    public PayManager(Activity activity, boolean forBuying, PayManagerLister lister) {
        mActivity = activity;
        mForBuying = forBuying;
        mLister = lister;
    }

    /** Hands each purchase the store holds to the lister's onSuccess. */
    public void disposeCachePurchases() {
        for (Purchase purchase : new ArrayList<>(PURCHASES)) {
            Log.i(TAG, "cached purchase " + purchase.productId + " of order " + purchase.orderSn);
            deliver(purchase);
        }
    }

    /** Buys the product for the order: succeeds only when the store holds a purchase of it. */
    public void buy(String productId, String ordersn) {
        if (!mForBuying) {
            mLister.onFail(PayManagerError.NotForBuying, "this PayManager only processes cached purchases");
            return;
        }
        if (mActivity == null) {
            mLister.onFail(PayManagerError.BillingUnavailable, "no activity to open the store on");
            return;
        }
        Purchase held = null;
        synchronized (PURCHASES) {
            for (Purchase purchase : PURCHASES) {
                if (purchase.productId.equals(productId)) {
                    held = purchase;
                    break;
                }
            }
        }
        if (held == null) {
            Log.i(TAG, "buy " + productId + " for order " + ordersn + ": unpaid");
            mLister.onFail(PayManagerError.Unpaid, "no payment for " + productId);
            return;
        }
        // The purchase now belongs to this order, also when it stays cached.
        held.orderSn = ordersn;
        deliver(held);
    }

    private void deliver(final Purchase purchase) {
        mLister.onSuccess(new PayManagerExecResultLister() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "consumed " + purchase.productId + " of order " + purchase.orderSn);
                PURCHASES.remove(purchase);
            }

            @Override
            public void onFail() {
                Log.i(TAG, "kept " + purchase.productId + " of order " + purchase.orderSn);
            }
        }, purchase.type, purchase.orderSn, purchase.productId, purchase.token, purchase.storeOrderId);
    }
}

package com.sdk.pay;

/**
 * Test-only: what a player paid in the store, given to the billing stand-in.
 */
public class Store {

    public static void give(PayManager.PayManagerType type, String productId, String token, String orderSn, String storeOrderId) {
        PayManager.PURCHASES.add(new PayManager.Purchase(type, productId, token, orderSn, storeOrderId));
    }

    public static int held() {
        return PayManager.PURCHASES.size();
    }

    public static void clear() {
        PayManager.PURCHASES.clear();
    }
}

package com.sdk.game.sdk.open.response;

/**
 * Sent with the payment events 9 and 10: the order and the product, empty when no order was made.
 */
public class PaymentResponse {
    private String orderSn = "";
    private String productId = "";

    public PaymentResponse() {
    }

    public PaymentResponse(String orderSn, String productId) {
        this.orderSn = orderSn;
        this.productId = productId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getProductId() {
        return productId;
    }
}

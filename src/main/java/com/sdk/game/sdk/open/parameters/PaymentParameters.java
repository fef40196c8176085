package com.sdk.game.sdk.open.parameters;

/**
 * What the game buys, and for which role; pay sets the region from SDK.setRegion.
 */
public class PaymentParameters extends RoleParameters {
    private String product_id;
    private String region;

    public String getProductId() {
        return product_id == null ? "" : product_id;
    }

    public void setProductId(String productId) {
        this.product_id = productId;
    }

    public String getRegion() {
        return region == null ? "" : region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}

package com.sdk.game.sdk.model;

/**
 * The body of a purchase verification: what the player paid.
 */
public class PayNotiResult {
    private String currency;
    private double amount;

    public String getCurrency() {
        return currency == null ? "" : currency;
    }

    public double getAmount() {
        return amount;
    }
}

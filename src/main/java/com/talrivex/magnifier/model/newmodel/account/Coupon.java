package com.talrivex.magnifier.model.newmodel.account;

/**
 * A user's coupon; its amount (美元) is taken off an order's fee.
 */
public class Coupon {

    private String id;
    private double amount;

    public String getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }
}

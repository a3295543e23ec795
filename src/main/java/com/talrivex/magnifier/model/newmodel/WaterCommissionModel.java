package com.talrivex.magnifier.model.newmodel;

/**
 * A flow (water) record of an order: the amount in or out (美元) and what it was for.
 */
public class WaterCommissionModel {

    private double inOutCommissions;
    private long createDate;
    private String status;

    public double getInOutCommissions() {
        return inOutCommissions;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getStatus() {
        return status;
    }
}

/*
 * Holds the changes for an open position; each setter fills one field, and nothing in this class
 * reads them back.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * The changes sent for an open position; stops are per hand, statuses 1 on and 0 off.
 */
public class OrderEditData {

    private String orderId;
    private int fundType;
    /**
     * These doubles and the int statuses default to 0, so a field whose setter is never called
     * stays 0, which for the statuses means off.
     */
    private double newStopProfit;
    private double newStopLoss;
    private int deferStatus;
    private int trailStopLossStatus;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public void setNewStopProfit(double newStopProfit) {
        this.newStopProfit = newStopProfit;
    }

    public void setNewStopLoss(double newStopLoss) {
        this.newStopLoss = newStopLoss;
    }

    public void setDeferStatus(int deferStatus) {
        this.deferStatus = deferStatus;
    }

    public void setTrailStopLossStatus(int trailStopLossStatus) {
        this.trailStopLossStatus = trailStopLossStatus;
    }
}

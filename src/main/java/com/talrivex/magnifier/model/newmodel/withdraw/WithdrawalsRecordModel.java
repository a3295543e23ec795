/*
 * A withdrawal record readable only through getters: id, amount, status code with its display
 * name, and the withdrawal time, which is a boxed Long and so may be null.
 */
package com.talrivex.magnifier.model.newmodel.withdraw;

/**
 * A withdrawal; status 0 can still be withdrawn (cancelled).
 */
public class WithdrawalsRecordModel {

    private String id;
    private double amount;
    private int status;
    private String statusName;
    private Long withdrawDate;

    public String getId() {
        return id;
    }

    public double getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public Long getWithdrawDate() {
        return withdrawDate;
    }
}

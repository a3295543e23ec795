package com.talrivex.magnifier.model.newmodel.finance;

/**
 * The user's funds: cash balance and margin held (美元), and practice points.
 */
public class UserFinances {

    private double balance;
    private double frozenFund;
    private double score;

    public double getBalance() {
        return balance;
    }

    public double getScore() {
        return score;
    }
}

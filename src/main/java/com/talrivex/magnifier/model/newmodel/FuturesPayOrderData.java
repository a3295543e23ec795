/*
 * Carries the fields of a new order, filled through setters. Only productCode, count, the stops
 * and useCoupon have getters, so the other fields are written here and not read back by this
 * class. Being Serializable, the whole object can be stored or passed along in one piece.
 * setCouponIds turns a coupon list into a single comma-joined id text.
 */
package com.talrivex.magnifier.model.newmodel;

import com.talrivex.magnifier.model.newmodel.account.Coupon;

import java.io.Serializable;
import java.util.List;

/**
 * A new order (also the saved quick-trade setting): count hands, per-hand stops, trade type
 * 1 buy (long) or 2 sell (short), coupon ids joined by commas.
 */
public class FuturesPayOrderData implements Serializable {

    private String productCode;
    private int count;
    private double stopProfit;
    private double stopLoss;
    private boolean useCoupon;
    /**
     * Boxed so it can be left null, which is distinct from a price of 0.
     */
    private Double userBuyPrice;
    private String orderTime;
    private int fundType;
    private String externalId;
    private int tradeType;
    private String couponIds;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public double getStopProfit() {
        return stopProfit;
    }

    public void setStopProfit(double stopProfit) {
        this.stopProfit = stopProfit;
    }

    public double getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(double stopLoss) {
        this.stopLoss = stopLoss;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.useCoupon = useCoupon;
    }

    public void setUserBuyPrice(Double userBuyPrice) {
        this.userBuyPrice = userBuyPrice;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    /** Null or no coupons clears the ids. */
    public void setCouponIds(List<Coupon> coupons) {
        StringBuilder ids = new StringBuilder();
        if (coupons != null) {
            for (Coupon coupon : coupons) {
                // A comma goes before every id but the first, so ids a, b and c give "a,b,c".
                ids.append(ids.length() > 0 ? "," : "").append(coupon.getId());
            }
        }
        // When nothing was appended, the field is set to null rather than to a zero-length text.
        this.couponIds = ids.length() > 0 ? ids.toString() : null;
    }
}

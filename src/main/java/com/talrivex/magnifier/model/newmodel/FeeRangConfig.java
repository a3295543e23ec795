package com.talrivex.magnifier.model.newmodel;

/**
 * Per-hand fees and stop options of a product, in the product's currency. deferSupport: 1 defer
 * supported, 0 not supported, 2 too late today.
 */
public class FeeRangConfig {

    private double counterfee;
    private double surcharge;
    private double deferFund;
    private double jumpPrice;
    private double[] profits;
    private double[] losses;
    private int deferSupport;
    private transient Product belongProduct;

    public void setBelongProduct(Product product) {
        this.belongProduct = product;
    }

    public double getCounterfee() {
        return counterfee;
    }

    public double getSurcharge() {
        return surcharge;
    }

    public double getDeferFund() {
        return deferFund;
    }

    public double getJumpPrice() {
        return jumpPrice;
    }

    public double[] getProfits() {
        return profits;
    }

    public double[] getLosses() {
        return losses;
    }

    public boolean isSupportDefer() {
        return deferSupport == 1;
    }

    public boolean isDeferNotSup() {
        return deferSupport == 0;
    }

    public boolean isDeferTimeUp() {
        return deferSupport == 2;
    }

    /** The product is priced in 美元, so no converted amount is shown. */
    public boolean isOriginRate() {
        return belongProduct == null || "USD".equals(belongProduct.getCurrencyName());
    }

    public String getSign() {
        return belongProduct != null ? belongProduct.getCurrencySign() : "$";
    }
}

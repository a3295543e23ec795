package com.talrivex.magnifier.model.newmodel;

/**
 * A product's quotation in the list; percentage is in percent (1.5 means 1.5%).
 */
public class ProductQuotation {

    private String code;
    private Float lastPrice;
    private Float percentage;

    public String getCode() {
        return code;
    }

    public Float getLastPrice() {
        return lastPrice;
    }

    public Float getPercentage() {
        return percentage;
    }
}

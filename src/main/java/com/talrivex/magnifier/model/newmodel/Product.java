/*
 * Describes a product as read-only data, with setMarketStatus as the only setter. Predicates turn
 * the status and fund type codes into yes-or-no answers. Being Serializable, a Product can be put
 * into a Bundle. getCurrencySign maps the currency name to a display sign.
 */
package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

/**
 * A tradable product. Fund type 1 is money (cash, 美元), 2 is score (points). Status 0 is not yet
 * online (no quotation page), 1 on sale, 2 off sale (quotes only). Market status 0 closed,
 * 3 trading, 4 rest.
 */
public class Product implements Serializable {

    public static final int FUND_TYPE_MONEY = 1;
    public static final int FUND_TYPE_SCORE = 2;
    public static final int STATUS_COMING = 0;
    public static final int STATUS_ON_SALE = 1;
    public static final int MARKET_TRADING = 3;

    private int id;
    private String productCode;
    private String productName;
    private int productTypeId;
    private String categoryName;
    private int fundType;
    private String imgs;
    private int status;
    /**
     * Integer so the status can be absent; isMarketOpen treats null as not trading.
     */
    private Integer marketStatus;
    private int priceScale;
    private int dayPoints;
    private String currencyName;
    private int plate;

    public int getId() {
        return id;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductTypeId() {
        return productTypeId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getFundType() {
        return fundType;
    }

    public String getImgs() {
        return imgs;
    }

    public int getStatus() {
        return status;
    }

    public Integer getMarketStatus() {
        return marketStatus;
    }

    public void setMarketStatus(Integer marketStatus) {
        this.marketStatus = marketStatus;
    }

    public int getPriceScale() {
        return priceScale;
    }

    /**
     * Returns the same value as getPriceScale, under a second name.
     */
    public int getDecimalPlaces() {
        return getPriceScale();
    }

    /** Minute points of one trading day (the trend chart's x range). */
    public int getDayPoints() {
        return dayPoints;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencySign() {
        // Any name other than HKD, CNY and EUR, including null, gets "$"; the constant is the
        // receiver of each equals call, so a null name does not throw.
        if ("HKD".equals(currencyName)) {
            return "HK$";
        } else if ("CNY".equals(currencyName)) {
            return "¥";
        } else if ("EUR".equals(currencyName)) {
            return "€";
        }
        return "$";
    }

    public int getPlate() {
        return plate;
    }

    /**
     * Every status except 0 opens the quotation page, so an off-sale product (2) still does.
     */
    public boolean canGoQuotation() {
        return status != STATUS_COMING;
    }

    public boolean isProductOnSale() {
        return status == STATUS_ON_SALE;
    }

    public boolean isMarketOpen() {
        // The null check comes first because comparing a null Integer to an int would unbox it and
        // throw.
        return marketStatus != null && marketStatus == MARKET_TRADING;
    }

    public boolean isMoneyFund() {
        return fundType == FUND_TYPE_MONEY;
    }

    public boolean isScoreFund() {
        return fundType == FUND_TYPE_SCORE;
    }
}

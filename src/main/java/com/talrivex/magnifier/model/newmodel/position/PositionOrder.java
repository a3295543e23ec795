package com.talrivex.magnifier.model.newmodel.position;

import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An open position. Trade type 1 long, 2 short; buy type 1 market, 2 limit; defer and trail
 * status 1 on, 0 off. Margin, fees and defer amounts are in 美元; prices, the stops (totals of the
 * position) and profit are in the product's currency, one unit of which is worth rate 美元.
 */
public class PositionOrder implements Serializable {

    public static final int TRADE_LONG = 1;
    public static final int TRADE_SHORT = 2;

    private String orderId;
    private String productId;
    private String productCode;
    private String investorId;
    private int plate;
    private Integer marketStatus;
    private int tradeType;
    private int buyType;
    private int count;
    private int buySuccCount;
    private int holdCount;
    private double holdFund;
    private double actualCounterFee;
    private double rate;
    private int deferStatus;
    private int trailStopLossStatus;
    private Double deferFund;
    private Double deferInterest;
    private String contractCode;
    private String currentContract;
    private double sysBuyAvgPrice;
    private long sysCommitBuyDate;
    /** Profit of one hand per 1.0 price move. */
    private double pointValue;
    private double profitOrigin;
    private double stopLossRate;
    private double stopProfitRate;
    private Double salePrice;
    private String quotationTime;

    /**
     * (last price - buy price) × hands × point value, negated for a short; stored on the order.
     */
    public static double calculateProfit(PositionOrder order, FuturesQuotaData quote) {
        double diff = quote.getLastPrice() - order.sysBuyAvgPrice;
        if (order.tradeType == TRADE_SHORT) {
            diff = -diff;
        }
        order.profitOrigin = diff * order.holdCount * order.pointValue;
        return order.profitOrigin;
    }

    /**
     * Gives the positions of the quote's product its price, time and profit.
     */
    public static void updateMovePrice(List<PositionOrder> positions, FuturesQuotaData quote) {
        if (positions == null || quote == null) {
            return;
        }
        for (PositionOrder order : positions) {
            if (order != null && quote.getProductName() != null && quote.getProductName().equals(order.productCode)) {
                order.salePrice = quote.getLastPrice();
                order.quotationTime = quote.getTimeStamp();
                calculateProfit(order, quote);
            }
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getInvestorId() {
        return investorId;
    }

    public int getPlate() {
        return plate;
    }

    public boolean isMarketOpen() {
        return marketStatus != null && marketStatus == 3;
    }

    public int getTradeType() {
        return tradeType;
    }

    public boolean isNormalBuyType() {
        return buyType == 1;
    }

    public boolean isLimitBuyType() {
        return buyType == 2;
    }

    public int getCount() {
        return count;
    }

    public int getBuySuccCount() {
        return buySuccCount;
    }

    public int getHoldCount() {
        return holdCount;
    }

    public double getHoldFund() {
        return holdFund;
    }

    public double getActualCounterFee() {
        return actualCounterFee;
    }

    public double getRate() {
        return rate;
    }

    public boolean isDeferOrder() {
        return deferStatus == 1;
    }

    public boolean isTrailStopOrder() {
        return trailStopLossStatus == 1;
    }

    public Double getDeferFund() {
        return deferFund;
    }

    public Double getDeferInterest() {
        return deferInterest;
    }

    /** Bought in another contract than the product's current one. */
    public boolean isDiffContract() {
        return contractCode != null && !contractCode.equals(currentContract);
    }

    public double getSysBuyAvgPrice() {
        return sysBuyAvgPrice;
    }

    public String getSysCommitBuyDateShow() {
        return sysCommitBuyDate > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(sysCommitBuyDate)) : "--";
    }

    public double getProfitOrigin() {
        return profitOrigin;
    }

    /** Profit as a share of the margin, e.g. "+12.50%". */
    public String getProfitScaleShow() {
        if (holdFund == 0) {
            return "";
        }
        return String.format(Locale.US, "%+.2f%%", profitOrigin * rate / holdFund * 100);
    }

    public double getStopLossRate() {
        return stopLossRate;
    }

    public double getStopProfitRate() {
        return stopProfitRate;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public String getQuotationTime() {
        return quotationTime;
    }
}

/*
 * One candle for the chart library. It extends CandleEntry but keeps its own double prices, and
 * the overridden getters return those as floats, so the zeros passed to the super constructor are
 * not what the chart reads through these getters. updatePrice moves the candle with live prices,
 * and the time helpers cut the timestamp text down to the day or the minute.
 */
package com.talrivex.magnifier.model.chart;

import com.github.mikephil.charting.data.CandleEntry;

/**
 * One candle as the server sends it; timeStamp is "yyyy-MM-dd HH:mm:ss".
 */
public class KLineModel extends CandleEntry {

    private String timeStamp;
    private double openPrice;
    private double closePrice;
    private double maxPrice;
    private double minPrice;

    public KLineModel() {
        super(0, 0, 0, 0, 0);
    }

    @Override
    public float getHigh() {
        return (float) maxPrice;
    }

    @Override
    public float getLow() {
        return (float) minPrice;
    }

    @Override
    public float getOpen() {
        return (float) openPrice;
    }

    @Override
    public float getClose() {
        return (float) closePrice;
    }

    /**
     * The single value reported for the entry is the close price.
     */
    @Override
    public float getVal() {
        return (float) closePrice;
    }

    /**
     * The forming candle follows the latest price.
     */
    public void updatePrice(double price) {
        closePrice = price;
        // Close always takes the new price, while high and low only widen: high 10, low 8 and
        // price 11 give close 11, high 11, low 8.
        maxPrice = Math.max(maxPrice, price);
        minPrice = Math.min(minPrice, price);
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * "yyyy-MM-dd"
     */
    public String getFormatTimeAsyyyy() {
        return timeStamp == null || timeStamp.length() < 10 ? "" : timeStamp.substring(0, 10);
    }

    /**
     * "yyyy-MM-dd HH:mm"
     */
    public String getFormatTimeAsyyyyMMdd() {
        // A stamp shorter than 16 characters falls back to the day part, so a 13-character stamp
        // yields its first 10 characters and one under 10 yields "".
        return timeStamp == null || timeStamp.length() < 16 ? getFormatTimeAsyyyy() : timeStamp.substring(0, 16);
    }
}

/*
 * A pushed quote read through getters, with one derived value: getTimeStampValue parses the text
 * time stamp into epoch milliseconds.
 */
package com.talrivex.magnifier.model.newmodel.futures;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A pushed quote. productName holds the product code; priceChangePercent is a fraction (0.015 is
 * 1.5%); timeStamp is "yyyy-MM-dd HH:mm:ss".
 */
public class FuturesQuotaData {

    private String productName;
    private double lastPrice;
    private double askPrice1;
    private double bidPrice1;
    private double openPrice;
    private double preClosePrice;
    private double priceChange;
    private double priceChangePercent;
    private String timeStamp;

    public String getProductName() {
        return productName;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public double getAskPrice1() {
        return askPrice1;
    }

    public double getBidPrice1() {
        return bidPrice1;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public double getPreClosePrice() {
        return preClosePrice;
    }

    public double getPriceChange() {
        return priceChange;
    }

    public double getPriceChangePercent() {
        return priceChangePercent;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    /** The time stamp in milliseconds, 0 when it does not parse. */
    public long getTimeStampValue() {
        if (timeStamp == null) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is built on each call, so no instance is shared between
            // threads. The locale is fixed but the time zone is the device default, so the same
            // text gives different milliseconds in different zones. parse reads from the start of
            // the text, so characters after the seconds are ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(timeStamp).getTime();
        } catch (ParseException e) {
            // Both null and unparsable text give 0, which callers cannot tell apart from a stamp
            // at the epoch start.
            return 0;
        }
    }
}

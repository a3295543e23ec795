package com.talrivex.magnifier.model.chart;

/**
 * One minute point of the trend chart; timeStamp is "yyyy-MM-dd HH:mm:ss".
 */
public class TrendViewModel {

    private String timeStamp;
    private double lastPrice;

    public String getTimeStamp() {
        return timeStamp;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    /**
     * "yyyy-MM-dd HH:mm"
     */
    public String getFormatTimeMinAsyyyyMMdd() {
        return timeStamp == null || timeStamp.length() < 16 ? "" : timeStamp.substring(0, 16);
    }
}

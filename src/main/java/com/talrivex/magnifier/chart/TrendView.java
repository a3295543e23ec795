/*
 * Draws a price line from the first data set of a ChartLineData. Once a floating price is set, it
 * adds one more point at that price after the loaded points. setData and resetData swap the data,
 * and setFloatingPrice updates the live price and its time label. drawChart scales the visible
 * window to its own min and max and draws the price line when the right end is visible. initStyle
 * must run before createLineDataSet, because lineColor is copied into the data set there.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.talrivex.magnifier.R;

import java.util.List;

import unnamed.ChartDataSet;
import unnamed.ChartLineData;
import unnamed.DateFormatUtils;
import unnamed.NumberFormatter;

/**
 * The trend line of the loaded minute points, then one forming point at the floating price.
 */
public class TrendView extends Chart {

    private ChartLineData lineData;
    /**
     * NaN means no live point, and then getXCount adds no extra index.
     */
    private float floatingPrice = Float.NaN;
    private String floatingLabel = "";
    private int decimals = 2;
    private int lineColor;
    private int priceLineColor;

    public TrendView(Context context) {
        super(context);
    }

    public void initStyle() {
        lineColor = ContextCompat.getColor(getContext(), R.color.chart_line);
        priceLineColor = ContextCompat.getColor(getContext(), R.color.chart_price_line);
        textColor = ContextCompat.getColor(getContext(), R.color.chart_text);
        // 240 points fill the width until setDayPoints changes it.
        setVisibleXRange(240);
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    /**
     * A trading day's points fill the width.
     */
    public void setDayPoints(int dayPoints) {
        // A value of zero or less is ignored, and the previous width stays.
        if (dayPoints > 0) {
            setVisibleXRange(dayPoints);
        }
    }

    public LineDataSet createLineDataSet(List<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries);
        // drawChart reads the line color back from the data set, so this is where the color is
        // set.
        dataSet.setColor(lineColor);
        return dataSet;
    }

    /**
     * Shows the data from the right end.
     */
    public void setData(ChartLineData data) {
        lineData = data;
        moveViewToX(getXCount());
    }

    public ChartLineData getLineData() {
        return lineData;
    }

    public void resetData() {
        lineData = null;
        clearHighlight();
        moveViewToX(0);
    }

    public void refreshView() {
        invalidate();
    }

    /**
     * The latest price: a line across the chart and the forming point after the loaded ones,
     * labelled with the quote time.
     */
    public void setFloatingPrice(float price, long time) {
        // Measured before the price changes, because the first price adds a point. For example,
        // the count goes from N to N+1, and a view that was at the end moves to show the new
        // point.
        boolean atEnd = getHighestVisibleXIndex() >= getXCount() - 1;
        floatingPrice = price;
        floatingLabel = DateFormatUtils.format(time, "HH:mm");
        moveViewToX(atEnd ? getXCount() : getLowestVisibleXIndex());
    }

    public void moveToRatio(float ratio) {
        moveViewToX(ratio * getXCount());
    }

    private List<Entry> points() {
        // Only data set 0 is used; with no data, or no data set, the result is null.
        ChartDataSet set = lineData == null ? null : lineData.getDataSetByIndex(0);
        return set == null ? null : set.getYVals();
    }

    @Override
    protected int getXCount() {
        List<Entry> points = points();
        // The floating point counts only when loaded points exist and a price is set.
        return points == null || points.isEmpty() ? 0 : points.size() + (Float.isNaN(floatingPrice) ? 0 : 1);
    }

    @Override
    protected Entry getEntryForXIndex(int index) {
        List<Entry> points = points();
        // The floating entry is built again on each call, at the requested index.
        return index < points.size() ? points.get(index) : new Entry(floatingPrice, index);
    }

    @Override
    protected void drawChart(Canvas canvas, int from, int to) {
        // The floating point enters the range when it is in the window, because getEntryForXIndex
        // returns it.
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            float v = getEntryForXIndex(i).getVal();
            max = Math.max(max, v);
            min = Math.min(min, v);
        }
        paint.setColor(((LineDataSet) lineData.getDataSetByIndex(0)).getColor());
        paint.setStrokeWidth(density);
        // Starts at from + 1, since each segment joins a point to the one before it.
        for (int i = from + 1; i <= to; i++) {
            canvas.drawLine(toX(i - 1), toY(getEntryForXIndex(i - 1).getVal(), min, max),
                    toX(i), toY(getEntryForXIndex(i).getVal(), min, max), paint);
        }
        if (!Float.isNaN(floatingPrice) && to == getXCount() - 1) {
            drawLimitLine(canvas, toY(floatingPrice, min, max), NumberFormatter.format(floatingPrice, decimals), priceLineColor);
        }
        drawAxisLabels(canvas, NumberFormatter.format(max, decimals), NumberFormatter.format(min, decimals),
                label(from), label(to));
    }

    private String label(int index) {
        List<String> labels = lineData.getXVals();
        // Null labels, or an index past them, give the floating point's time label.
        return labels != null && index < labels.size() ? labels.get(index) : floatingLabel;
    }
}

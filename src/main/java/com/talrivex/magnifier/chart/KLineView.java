/*
 * Draws candlesticks for the loaded candles plus an optional forming candle, which takes the X
 * index right after the last loaded one. setData and resetData replace the loaded candles,
 * setLatestModel sets the forming candle, and setFloatingPrice pushes the live price into it.
 * updateLatest keeps the forming candle's index, price and time label in step after each change.
 * drawChart scales the visible window to its own high and low and draws the live price line when
 * the right end is in view. initStyle must run before drawing, because it reads the colors.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.chart.KLineModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateFormatUtils;
import unnamed.NumberFormatter;

/**
 * Candles of the loaded pages, then the newest forming candle (from setLatestModel), which
 * follows the floating price.
 */
public class KLineView extends Chart {

    private final List<CandleEntry> entries = new ArrayList<>();
    private List<String> xLabels = new ArrayList<>();
    private KLineModel latestModel;
    private String latestLabel = "";
    /**
     * NaN means no live price yet; it is checked before the price is applied or drawn.
     */
    private float floatingPrice = Float.NaN;
    private int decimals = 2;
    private int riseColor;
    private int fallColor;
    private int priceLineColor;

    public KLineView(Context context) {
        super(context);
    }

    public void initStyle() {
        riseColor = ContextCompat.getColor(getContext(), R.color.chart_rise);
        fallColor = ContextCompat.getColor(getContext(), R.color.chart_fall);
        priceLineColor = ContextCompat.getColor(getContext(), R.color.chart_price_line);
        textColor = ContextCompat.getColor(getContext(), R.color.chart_text);
        // About 60 candles fit the width.
        setVisibleXRange(60);
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    /**
     * Drops the loaded candles and the selection; the forming candle stays.
     */
    public void resetData() {
        entries.clear();
        // A new list rather than clear(), because setData keeps the caller's label list by
        // reference and clearing it would empty the caller's list.
        xLabels = new ArrayList<>();
        clearHighlight();
        moveViewToX(0);
    }

    /**
     * Shows the candles from the right end; quoteTime labels the forming candle.
     */
    public void setData(List<String> labels, List<CandleEntry> candles, Long quoteTime) {
        entries.clear();
        entries.addAll(candles);
        xLabels = labels;
        clearHighlight();
        updateLatest(quoteTime);
        // Scrolls to the right end, so the newest candles are in view.
        moveViewToX(getXCount());
    }

    public void refreshView() {
        invalidate();
    }

    public void setLatestModel(KLineModel model) {
        setLatestModel(model, null);
    }

    /**
     * Keeps the right end in view when it was shown.
     */
    public void setLatestModel(KLineModel model, Long quoteTime) {
        // Measured before the model changes, so a user who has scrolled back is not pulled to the
        // end. For example, with 100 loaded candles plus the forming one (count 101), a highest
        // visible index of 100 makes atEnd true.
        boolean atEnd = getHighestVisibleXIndex() >= getXCount() - 1;
        latestModel = model;
        updateLatest(quoteTime);
        moveViewToX(atEnd ? getXCount() : getLowestVisibleXIndex());
    }

    private void updateLatest(Long quoteTime) {
        if (latestModel != null) {
            // The forming candle's index equals the loaded count; with 100 loaded candles it gets
            // index 100.
            latestModel.setXIndex(entries.size());
            // Applies the last live price to a newly set model, so the model does not wait for the
            // next tick.
            if (!Float.isNaN(floatingPrice)) {
                latestModel.updatePrice(floatingPrice);
            }
        }
        // A null quoteTime keeps the previous label.
        if (quoteTime != null) {
            latestLabel = DateFormatUtils.format(quoteTime, "HH:mm");
        }
    }

    /**
     * The latest price: a line across the chart, and the close of the forming candle.
     */
    public void setFloatingPrice(float price) {
        floatingPrice = price;
        if (latestModel != null) {
            latestModel.updatePrice(price);
        }
        invalidate();
    }

    public void moveToRatio(float ratio) {
        moveViewToX(ratio * getXCount());
    }

    public int getYValCount() {
        return getXCount();
    }

    public KLineModel getKLineModel(int index) {
        return (KLineModel) getEntryForXIndex(index);
    }

    /**
     * The forming candle counts only after loaded ones.
     */
    @Override
    protected int getXCount() {
        // With no loaded candles the forming one is not counted, so nothing draws until setData
        // supplies candles. For example, 100 loaded plus a forming candle gives 101.
        return entries.isEmpty() ? 0 : entries.size() + (latestModel != null ? 1 : 0);
    }

    @Override
    protected Entry getEntryForXIndex(int index) {
        // An index past the loaded list maps to the forming candle.
        return index < entries.size() ? entries.get(index) : latestModel;
    }

    @Override
    protected void drawChart(Canvas canvas, int from, int to) {
        // The price line shows only when the last index is in the window. Its value also widens
        // the range, so the line stays inside the chart.
        boolean priceShown = !Float.isNaN(floatingPrice) && to == getXCount() - 1;
        // The range starts at the opposite extremes, so the first candle replaces them.
        float max = priceShown ? floatingPrice : -Float.MAX_VALUE;
        float min = priceShown ? floatingPrice : Float.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            CandleEntry e = (CandleEntry) getEntryForXIndex(i);
            max = Math.max(max, e.getHigh());
            min = Math.min(min, e.getLow());
        }
        // A body is 70% of one X step wide, 35% on each side of the center.
        float half = getXStep() * 0.35f;
        paint.setStrokeWidth(density);
        for (int i = from; i <= to; i++) {
            CandleEntry e = (CandleEntry) getEntryForXIndex(i);
            float x = toX(i);
            // close >= open takes the rise color, so a candle with close equal to open counts as
            // rising.
            paint.setColor(e.getClose() >= e.getOpen() ? riseColor : fallColor);
            canvas.drawLine(x, toY(e.getHigh(), min, max), x, toY(e.getLow(), min, max), paint);
            float top = toY(Math.max(e.getOpen(), e.getClose()), min, max);
            // At least 1 px tall, so a candle with open equal to close still shows a body.
            float bottom = Math.max(top + 1, toY(Math.min(e.getOpen(), e.getClose()), min, max));
            canvas.drawRect(x - half, top, x + half, bottom, paint);
        }
        if (priceShown) {
            drawLimitLine(canvas, toY(floatingPrice, min, max), NumberFormatter.format(floatingPrice, decimals), priceLineColor);
        }
        drawAxisLabels(canvas, NumberFormatter.format(max, decimals), NumberFormatter.format(min, decimals),
                label(from), label(to));
    }

    private String label(int index) {
        // Indexes past the loaded labels get the forming candle's time label.
        return index < xLabels.size() ? xLabels.get(index) : latestLabel;
    }
}

// Stand-in for the chart library (not served by any registry here): the entries of one line.
package com.github.mikephil.charting.data;

import java.util.List;

import unnamed.ChartDataSet;

public class LineDataSet extends ChartDataSet {

    private int color;

    public LineDataSet(List<Entry> yVals) {
        super(yVals);
    }

    /**
     * Replaces the entries.
     */
    public void c(List<Entry> yVals) {
        setYVals(yVals);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}

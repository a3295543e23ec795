// Stand-in for the chart library (not served by any registry here): one value at an x index.
package com.github.mikephil.charting.data;

public class Entry {

    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }

    public void setXIndex(int xIndex) {
        this.xIndex = xIndex;
    }
}

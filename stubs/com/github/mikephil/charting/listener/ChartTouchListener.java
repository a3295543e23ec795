// Stand-in for the chart library (not served by any registry here): the kinds of chart gesture.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, ZOOM, SINGLE_TAP
    }
}

// Stand-in for the chart library (not served by any registry here): callbacks of chart gestures.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    /**
     * dX, dY: scale factors of this step.
     */
    void onChartScale(MotionEvent me, float dX, float dY);

    /**
     * dX, dY: distance moved since the drag started.
     */
    void onChartTranslate(MotionEvent me, float dX, float dY);
}

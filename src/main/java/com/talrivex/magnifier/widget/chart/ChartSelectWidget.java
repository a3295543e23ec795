/*
 * Holds one chart view at a time in the chart frame and tells its kind by the view's class: a
 * KLineView is chart index 2, and anything else is index 1. That index picks which time selection
 * the switch view returns. This class only shows or hides the indicators and the time tip, and it
 * hands out the four price and time labels for callers to fill.
 */
package com.talrivex.magnifier.widget.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.chart.ChartSwitchView;
import com.talrivex.magnifier.chart.KLineView;
import com.talrivex.magnifier.chart.TrendView;

/**
 * The chart switch, the shown chart with the selection indicator on its left or right half,
 * and the time tip of the first visible point.
 */
public class ChartSelectWidget extends LinearLayout {

    public enum Direction {
        LEFT, RIGHT
    }

    private final ChartSwitchView switchView;
    private final FrameLayout chartFrame;
    private final View indicatorLeft;
    private final View indicatorRight;
    private final TextView timeTip;
    private View chartView;

    public ChartSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_chart_select, this, true);
        switchView = (ChartSwitchView) findViewById(R.id.chart_switch);
        chartFrame = (FrameLayout) findViewById(R.id.fl_chart);
        indicatorLeft = findViewById(R.id.ll_indicator_left);
        indicatorRight = findViewById(R.id.ll_indicator_right);
        timeTip = (TextView) findViewById(R.id.tv_time_tip);
    }

    public ChartSwitchView getChartSwitchView() {
        return switchView;
    }

    /**
     * Shows the chart under the indicators in place of the previous one.
     */
    public void setChartView(View view) {
        // Adding the view that is already shown would fail, because it already has a parent, so
        // passing the same view is a no-op.
        if (chartView == view) {
            return;
        }
        if (chartView != null) {
            chartFrame.removeView(chartView);
        }
        chartView = view;
        chartFrame.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isKLineShown() {
        return chartView instanceof KLineView;
    }

    public boolean isTrendShown() {
        return chartView instanceof TrendView;
    }

    /**
     * 1 for the trend chart, 2 for the K-line.
     */
    public int getCurrentChartIndex() {
        // Any view that is not a KLineView, and no view at all, counts as the trend chart.
        return isKLineShown() ? 2 : 1;
    }

    public int getCurrentTimeIndex() {
        return switchView.getSelectedTimeIndex(getCurrentChartIndex());
    }

    public void setTimeTip(String text) {
        timeTip.setText(text);
    }

    public void setTimeTipVisible(boolean visible) {
        // INVISIBLE keeps the tip's space, so the layout does not jump when the tip toggles.
        timeTip.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showIndicator(Direction direction) {
        // At most one indicator is visible after this call; the other is GONE, not just hidden.
        indicatorLeft.setVisibility(direction == Direction.LEFT ? VISIBLE : GONE);
        indicatorRight.setVisibility(direction == Direction.RIGHT ? VISIBLE : GONE);
    }

    public void hideIndicator() {
        indicatorLeft.setVisibility(GONE);
        indicatorRight.setVisibility(GONE);
    }

    public boolean isIndicatorShown() {
        // Both indicators are GONE after hideIndicator, or after showIndicator with a null
        // direction.
        return indicatorLeft.getVisibility() == VISIBLE || indicatorRight.getVisibility() == VISIBLE;
    }

    /**
     * The four labels are looked up on each call rather than cached.
     */
    public TextView getFBTimeLeft() {
        return (TextView) findViewById(R.id.tv_fb_time_left);
    }

    public TextView getFBPriceLeft() {
        return (TextView) findViewById(R.id.tv_fb_price_left);
    }

    public TextView getFBTimeRight() {
        return (TextView) findViewById(R.id.tv_fb_time_right);
    }

    public TextView getFBPriceRight() {
        return (TextView) findViewById(R.id.tv_fb_price_right);
    }
}

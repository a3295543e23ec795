/*
 * Builds two rows of tabs in code. The top row holds the trend and K-line tabs. The second row is
 * hidden at first and holds one tab per entry of chart_periods. Each tab's Integer tag routes its
 * click: -1 is trend, -2 is K-line, and 0 or more is a period index. chartIndex and timeIndex keep
 * the selection, updateTabs colors the tabs from them, and the listener hears of chart taps,
 * period picks and the period row being opened.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * Tabs "分时" (chart 1) and "K线" (chart 2); the K-line tab opens the row of periods
 * (time index 0 to 5, 5 being the day).
 */
public class ChartSwitchView extends LinearLayout implements View.OnClickListener {

    public interface OnChartSelectListener {
        void onChartSelected(int index);

        void onTimeSelected(int timeIndex);

        void onTimeMenuShown();
    }

    /**
     * The position of the day entry in chart_periods; isDayPeriodSelected compares timeIndex with
     * it.
     */
    private static final int DAY_PERIOD = 5;
    private final TextView trendTab;
    private final TextView kLineTab;
    private final LinearLayout timeMenu;
    private final String[] periods;
    /**
     * 1 is the trend chart and 2 is the K-line; the view starts on trend, period 0.
     */
    private int chartIndex = 1;
    private int timeIndex = 0;
    private OnChartSelectListener listener;

    public ChartSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        periods = getResources().getStringArray(R.array.chart_periods);
        LinearLayout tabs = addRow();
        trendTab = addTab(tabs, getResources().getString(R.string.chart_trend), -1);
        kLineTab = addTab(tabs, getResources().getString(R.string.chart_kline), -2);
        timeMenu = addRow();
        timeMenu.setVisibility(GONE);
        for (int i = 0; i < periods.length; i++) {
            addTab(timeMenu, periods[i], i);
        }
        updateTabs();
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addTab(LinearLayout row, String text, int tag) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setTag(tag);
        tab.setGravity(Gravity.CENTER);
        // 8dp of vertical padding in pixels, for example 16 px at density 2.0.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        tab.setPadding(0, padding, 0, padding);
        tab.setOnClickListener(this);
        // Width 0 with weight 1 shares the row equally among its tabs.
        row.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    public void setOnChartSelectListener(OnChartSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The K-line is chosen with the day period.
     */
    public boolean isDayPeriodSelected() {
        return chartIndex == 2 && timeIndex == DAY_PERIOD;
    }

    /**
     * The chosen period of the K-line; the trend chart has only 0.
     */
    public int getSelectedTimeIndex(int chartIndex) {
        // The parameter hides the field of the same name, so the result follows the argument and
        // not the current chart.
        return chartIndex == 2 ? timeIndex : 0;
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this listener got an Integer tag in addTab.
        int tag = (Integer) v.getTag();
        if (tag == -1) {
            timeMenu.setVisibility(GONE);
            chartIndex = 1;
            updateTabs();
            if (listener != null) {
                listener.onChartSelected(1);
            }
        } else if (tag == -2) {
            // Tapping K-line only toggles the period row and leaves chartIndex unchanged. The
            // listener still gets onChartSelected(2), and onTimeMenuShown only when the row opens.
            boolean show = timeMenu.getVisibility() != VISIBLE;
            timeMenu.setVisibility(show ? VISIBLE : GONE);
            if (listener != null) {
                listener.onChartSelected(2);
                if (show) {
                    listener.onTimeMenuShown();
                }
            }
        } else {
            // Picking a period hides the row and switches to the K-line chart with that period.
            timeMenu.setVisibility(GONE);
            chartIndex = 2;
            timeIndex = tag;
            updateTabs();
            if (listener != null) {
                listener.onTimeSelected(tag);
            }
        }
    }

    private void updateTabs() {
        int selected = ContextCompat.getColor(getContext(), R.color.chart_tab_selected);
        int normal = ContextCompat.getColor(getContext(), R.color.chart_tab_normal);
        trendTab.setTextColor(chartIndex == 1 ? selected : normal);
        kLineTab.setTextColor(chartIndex == 2 ? selected : normal);
        // While the K-line is active, its tab shows the chosen period's name; for example,
        // timeIndex 5 shows periods[5].
        kLineTab.setText(chartIndex == 2 ? periods[timeIndex] : getResources().getString(R.string.chart_kline));
        for (int i = 0; i < timeMenu.getChildCount(); i++) {
            ((TextView) timeMenu.getChildAt(i)).setTextColor(chartIndex == 2 && i == timeIndex ? selected : normal);
        }
    }
}

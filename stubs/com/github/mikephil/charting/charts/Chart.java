// Stand-in for the chart library (not served by any registry here): a plain View with the visible x window, gestures and selection.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import unnamed.ChartHighlight;
import unnamed.ChartValueSelectedListener;

/**
 * A plain, non-generic View in this stub, while the library's Chart is a generic ViewGroup;
 * drawing and touch handling are all done in this class.
 */
public abstract class Chart extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected int textColor = Color.GRAY;
    /**
     * Empty by default in this stub, so a chart without data draws no text, unlike the library,
     * which shows its own default message.
     */
    private String noDataText = "";
    private int visibleCount = 60;
    private float lowestX;
    private int highlighted = -1;
    private OnChartGestureListener gestureListener;
    private ChartValueSelectedListener selectedListener;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public Chart(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress() || e1 == null) {
                    return true;
                }
                lastGesture = ChartGesture.DRAG;
                moveViewToX(lowestX + distanceX / getXStep());
                if (gestureListener != null) {
                    gestureListener.onChartTranslate(e2, e2.getX() - e1.getX(), e2.getY() - e1.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                selectIndex(highlighted >= 0 ? -1 : (int) (lowestX + e.getX() / getXStep()));
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                lastGesture = ChartGesture.ZOOM;
                float factor = detector.getScaleFactor();
                float center = lowestX + visibleCount / 2f;
                visibleCount = Math.max(10, Math.min(Math.round(visibleCount / factor), Math.max(10, getXCount())));
                moveViewToX(center - visibleCount / 2f);
                if (gestureListener != null) {
                    gestureListener.onChartScale(currentEvent, factor, 1f);
                }
                return true;
            }
        });
    }

    /**
     * Number of x positions.
     */
    protected abstract int getXCount();

    protected abstract Entry getEntryForXIndex(int index);

    /**
     * Draws the visible positions from..to (both included).
     */
    protected abstract void drawChart(Canvas canvas, int from, int to);

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(ChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public int getLowestVisibleXIndex() {
        return (int) lowestX;
    }

    public int getHighestVisibleXIndex() {
        return Math.min(getXCount(), (int) lowestX + visibleCount) - 1;
    }

    public void setVisibleXRange(int count) {
        visibleCount = Math.max(10, count);
        moveViewToX(lowestX);
    }

    /**
     * Puts x at the left edge, kept inside the data.
     */
    public void moveViewToX(float x) {
        lowestX = Math.max(0, Math.min(x, getXCount() - visibleCount));
        invalidate();
    }

    /**
     * Selects the position (a negative one clears the selection) and tells the listener.
     */
    public void selectIndex(int index) {
        highlighted = index >= 0 && index < getXCount() ? index : -1;
        if (selectedListener != null) {
            if (highlighted < 0) {
                selectedListener.onNothingSelected();
            } else {
                selectedListener.onValueSelected(index > 0 ? getEntryForXIndex(index - 1) : null,
                        getEntryForXIndex(index), 0, new ChartHighlight(index));
            }
        }
        invalidate();
    }

    protected void clearHighlight() {
        highlighted = -1;
    }

    protected float getXStep() {
        return Math.max(1, getWidth()) / (float) visibleCount;
    }

    protected float toX(int index) {
        return (index - lowestX + 0.5f) * getXStep();
    }

    /**
     * Maps a value into the plot area between the top margin and the x label row.
     */
    protected float toY(float value, float min, float max) {
        float top = 12 * density;
        float height = getHeight() - 28 * density;
        return max <= min ? top + height / 2 : top + (max - value) / (max - min) * height;
    }

    /**
     * Highest and lowest value at the left, x labels of the first and last visible position at the bottom.
     */
    protected void drawAxisLabels(Canvas canvas, String high, String low, String left, String right) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(high, 2 * density, 10 * density, paint);
        canvas.drawText(low, 2 * density, getHeight() - 18 * density, paint);
        canvas.drawText(left, 2 * density, getHeight() - 4 * density, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(right, getWidth() - 2 * density, getHeight() - 4 * density, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * A line across the chart at y, its text at the right end.
     */
    protected void drawLimitLine(Canvas canvas, float y, String text, int color) {
        paint.setColor(color);
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - 2 * density, y - 2 * density, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int from = getLowestVisibleXIndex();
        int to = getHighestVisibleXIndex();
        if (to < from) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        drawChart(canvas, from, to);
        if (highlighted >= from && highlighted <= to) {
            paint.setColor(textColor);
            paint.setStrokeWidth(density);
            canvas.drawLine(toX(highlighted), 0, toX(highlighted), getHeight() - 16 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }
}

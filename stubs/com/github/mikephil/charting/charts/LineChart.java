/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A plain view that draws each data set as a polyline over the visible x window and each limit
 * line of the left axis as a horizontal line with its label. Dragging sideways moves the window
 * and is reported to the gesture listener. Zooming, legend, description, axis labels and grid are
 * not part of this stand-in, so their settings are accepted and ignored.
 */
public class LineChart extends View {
    private LineData data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private String noDataText = "No chart data available.";
    private OnChartGestureListener gestureListener;
    private boolean dragEnabled = true;

    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float visibleXRangeMinimum = 0f;
    // X value at the left edge of the window; clamped to the data on every use.
    private float viewLeft = 0f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final int touchSlop;
    private float downX, lastTouchX, lastTouchY;
    private boolean dragging = false;
    private ChartTouchListener.ChartGesture lastGesture = ChartTouchListener.ChartGesture.NONE;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(12 * density);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    /**
     * Removes all data sets but keeps the data object.
     */
    public void clearValues() {
        if (data != null) {
            data.clearValues();
        }
        invalidate();
    }

    /**
     * Drops the data object; the chart shows the no-data text.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    /**
     * The window never spans more than this many x units.
     */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        invalidate();
    }

    /**
     * The window never spans fewer than this many x units.
     */
    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
        invalidate();
    }

    /**
     * Puts x at the left edge of the window, as far as the data allows; past the end it shows
     * the newest entries.
     */
    public void moveViewToX(float x) {
        viewLeft = clampLeft(x);
        invalidate();
    }

    private float visibleWidth() {
        // The width is worked out from the current data on each draw, so the range limits hold in
        // whatever order they and setData are called; the library fixes its zoom limits from the
        // data it has at the time of the call. The floor of 1 x unit belongs to this stub only.
        float width = Math.min(data.getXMax() - data.getXMin(), visibleXRangeMaximum);
        width = Math.max(width, visibleXRangeMinimum);
        return Math.max(width, 1f);
    }

    private float clampLeft(float left) {
        if (data == null) {
            return left;
        }
        left = Math.min(left, data.getXMax() - visibleWidth());
        return Math.max(left, data.getXMin());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Data with no entries, such as after clearValues(), also shows the no-data text here; the
        // library shows that text only when no data object is set, and otherwise draws an empty
        // chart.
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.DKGRAY);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, (left + right) / 2, (top + bottom) / 2, textPaint);
            return;
        }
        float xFrom = clampLeft(viewLeft);
        float xWidth = visibleWidth();
        float yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : data.getYMin();
        float yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : data.getYMax();
        // Only the top gets extra room here; when no custom minimum is set, the library also pads
        // the bottom by the axis's bottom space (10% by default), while here the lowest point sits
        // on the bottom edge.
        if (!axisLeft.isAxisMaxCustom()) {
            yMax += (yMax - yMin) * axisLeft.getSpaceTop() / 100f;
        }
        // A flat series gets the range yMin to yMin + 1, so it is drawn on the bottom edge; the
        // library instead widens such a range by 1 on each side.
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        float yScale = (bottom - top) / (yMax - yMin);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, left, right, bottom, yMin, yScale);
        }
        float xScale = (right - left) / xWidth;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            path.reset();
            boolean started = false;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                // One point either side of the window keeps the line running to the edges.
                if (entry.getX() < xFrom - 1 || entry.getX() > xFrom + xWidth + 1) {
                    continue;
                }
                float px = left + (entry.getX() - xFrom) * xScale;
                float py = bottom - (entry.getY() - yMin) * yScale;
                if (started) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    started = true;
                }
            }
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas, left, right, bottom, yMin, yScale);
        }
        canvas.restore();
    }

    private void drawLimitLines(Canvas canvas, float left, float right, float bottom, float yMin, float yScale) {
        float gap = 4 * density;
        for (LimitLine line : axisLeft.getLimitLines()) {
            float py = bottom - (line.getLimit() - yMin) * yScale;
            linePaint.setColor(line.getLineColor());
            linePaint.setStrokeWidth(line.getLineWidth() * density);
            canvas.drawLine(left, py, right, py, linePaint);
            if (line.getLabel() == null) {
                continue;
            }
            textPaint.setColor(line.getTextColor());
            switch (line.getLabelPosition()) {
                case LEFT_TOP:
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(line.getLabel(), left + gap, py - gap, textPaint);
                    break;
                case LEFT_BOTTOM:
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(line.getLabel(), left + gap, py + gap + textPaint.getTextSize(), textPaint);
                    break;
                default:
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(line.getLabel(), right - gap, py - gap, textPaint);
                    break;
            }
        }
    }

    /**
     * A sideways drag moves the window (rightward goes back in time) and is reported as a
     * translation between gesture start and end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                dragging = false;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, lastGesture);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragEnabled) {
                    return true;
                }
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // dX and dY reach onChartTranslate as the step since the last move event; the
                    // library passes the distance from where the touch went down.
                    float dX = event.getX() - lastTouchX;
                    float dY = event.getY() - lastTouchY;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    if (data != null && contentWidth > 0) {
                        viewLeft = clampLeft(clampLeft(viewLeft) - dX / contentWidth * visibleWidth());
                        invalidate();
                    }
                    if (gestureListener != null) {
                        gestureListener.onChartTranslate(event, dX, dY);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastGesture = dragging ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.NONE;
                dragging = false;
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, lastGesture);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

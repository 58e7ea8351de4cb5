/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.listener;

/**
 * Holds the gesture kinds reported to OnChartGestureListener.
 */
public final class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG
    }

    private ChartTouchListener() {
    }
}

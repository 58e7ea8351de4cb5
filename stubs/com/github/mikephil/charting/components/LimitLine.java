/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A horizontal line at a y value with a label at one of its ends.
 */
public class LimitLine {

    public enum LimitLabelPosition {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP
    }

    private final float limit;
    private final String label;
    private int lineColor = Color.RED;
    private float lineWidth = 1f;
    private int textColor = Color.BLACK;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Width in dp; 0 draws a hairline.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }
}

/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis. Without a fixed maximum, the chart adds spaceTop percent of the data range above the
 * highest value.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    private float spaceTop = 10f;

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}

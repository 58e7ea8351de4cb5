/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.components;

/**
 * The chart description. The stand-in chart draws none, so the text is accepted and ignored.
 */
public class Description {

    public void setText(String text) {
    }
}

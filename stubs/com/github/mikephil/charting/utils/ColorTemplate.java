/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Ready-made colours.
 */
public final class ColorTemplate {

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(214, 77, 135), Color.rgb(250, 145, 10), Color.rgb(245, 235, 110),
            Color.rgb(100, 165, 130), Color.rgb(50, 190, 205)
    };

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}

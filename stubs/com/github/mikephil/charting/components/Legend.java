/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.components;

/**
 * The legend settings. The stand-in chart draws no legend, so they are accepted and ignored.
 */
public class Legend {

    public enum LegendVerticalAlignment {
        TOP
    }

    public enum LegendForm {
        CIRCLE
    }

    public void setEnabled(boolean enabled) {
    }

    public void setDrawInside(boolean inside) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setForm(LegendForm form) {
    }
}

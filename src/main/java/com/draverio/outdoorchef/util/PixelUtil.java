/*
 * Converts dp to whole pixels: dp times display density, rounded (3 dp × 1.5 → 5).
 */
package com.draverio.outdoorchef.util;

import android.content.Context;

public class PixelUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

package com.draverio.outdoorchef.customviews1;

import android.content.Context;
import android.util.AttributeSet;

import com.draverio.outdoorchef.customviews.RangeSeekBar;

/**
 * The project's range bar for whole minutes, under the name the recipe duration rows use.
 */
public class RangeSeekBar1 extends RangeSeekBar<Integer> {

    public RangeSeekBar1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

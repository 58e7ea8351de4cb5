package com.draverio.outdoorchef.customviews;

import android.content.Context;
import android.util.AttributeSet;

import java.math.BigDecimal;

/**
 * The range bar of org.florescu.android.rangeseekbar with a step: selected values are rounded to
 * the nearest multiple of the step above the minimum, and valueToString is public.
 *
 * @param <T> the number type of the range values
 */
public class RangeSeekBar<T extends Number> extends org.florescu.android.rangeseekbar.RangeSeekBar<T> {

    private T step;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the range and the step between selectable values; for example (0, 91, 1) allows the
     * whole numbers 0 to 91.
     */
    public void setRangeValues(T minValue, T maxValue, T step) {
        this.step = step;
        setRangeValues(minValue, maxValue);
    }

    @Override
    public T getSelectedMinValue() {
        return toStep(super.getSelectedMinValue());
    }

    @Override
    public T getSelectedMaxValue() {
        return toStep(super.getSelectedMaxValue());
    }

    /**
     * The text shown for a value, as drawn above the thumbs.
     */
    public String valueToString(T value) {
        return String.valueOf(value);
    }

    /**
     * Rounds the value to the nearest step, keeping its number type. Without a step the value is
     * returned as it is.
     */
    @SuppressWarnings("unchecked")
    private T toStep(T value) {
        if (step == null || step.doubleValue() <= 0) {
            return value;
        }
        double min = getAbsoluteMinValue().doubleValue();
        double stepped = min + Math.round((value.doubleValue() - min) / step.doubleValue()) * step.doubleValue();
        Number number;
        if (value instanceof Integer) {
            number = (int) Math.round(stepped);
        } else if (value instanceof Long) {
            number = Math.round(stepped);
        } else if (value instanceof Short) {
            number = (short) Math.round(stepped);
        } else if (value instanceof Byte) {
            number = (byte) Math.round(stepped);
        } else if (value instanceof Float) {
            number = (float) stepped;
        } else if (value instanceof BigDecimal) {
            number = BigDecimal.valueOf(stepped);
        } else {
            number = stepped;
        }
        return (T) number;
    }
}

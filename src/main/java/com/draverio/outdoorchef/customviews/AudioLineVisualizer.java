/*
 * Draws a byte array as a connected line across the full view, one segment between each pair of
 * neighbouring samples. updateVisualizer stores the array and triggers a redraw, and onDraw
 * recomputes every point from the current size.
 */
package com.draverio.outdoorchef.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AudioLineVisualizer extends View {
    private byte[] bytes;
    private float[] points;
    private Rect rect = new Rect();
    private Paint forePaint;

    public AudioLineVisualizer(Context context) {
        super(context);
        init();
    }

    public AudioLineVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioLineVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        bytes = null;
        forePaint = new Paint();
        forePaint.setStrokeWidth(1.0f);
        forePaint.setAntiAlias(true);
        forePaint.setColor(Color.rgb(0, 128, 255));
    }

    /**
     * Keeps the caller's array itself, so changes to it show up on the next draw.
     */
    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null) {
            return;
        }

        // The point buffer only grows and is reused across draws. Each segment needs 4 floats, and
        // only this frame's segments are drawn, so a longer earlier frame leaves nothing behind.
        if (points == null || points.length < bytes.length * 4) {
            points = new float[bytes.length * 4];
        }

        rect.set(0, 0, getWidth(), getHeight());

        for (int i = 0; i < bytes.length - 1; i++) {
            // Integer division spaces the x positions. With width 1000 and 5 bytes they are 0,
            // 250, 500, 750 and 1000.
            points[i * 4] = rect.width() * i / (bytes.length - 1);
            // Adding 128 and narrowing to byte flips the sign bit. With height 200, byte 0 maps to
            // y=0, -1 to y=199, and both 127 and -128 to about y=100.
            points[i * 4 + 1] = rect.height() / 2
                    + ((byte) (bytes[i] + 128)) * (rect.height() / 2) / 128;
            points[i * 4 + 2] = rect.width() * (i + 1) / (bytes.length - 1);
            points[i * 4 + 3] = rect.height() / 2
                    + ((byte) (bytes[i + 1] + 128)) * (rect.height() / 2) / 128;
        }

        // Math.max keeps the count at 0 for an empty array. A single byte also yields 0, so
        // nothing is drawn.
        canvas.drawLines(points, 0, Math.max(bytes.length - 1, 0) * 4, forePaint);
    }
}

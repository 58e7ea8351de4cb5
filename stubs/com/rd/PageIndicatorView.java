/*
 * Stand-in for PageIndicatorView (com.rd), which no registry here serves. Written from the calls
 * in AddRecipeFragment; only those members exist.
 */
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

/**
 * A row of dots, one per page of the attached ViewPager, with the current page's dot
 * highlighted. With a dynamic count the number of dots follows the adapter's changes. The dot
 * switches at once: no animation is drawn, whatever the animation type.
 */
public class PageIndicatorView extends View {
    private static final int DOT_COLOR = Color.rgb(200, 200, 200);
    private static final int SELECTED_DOT_COLOR = Color.rgb(60, 60, 60);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private boolean dynamicCount = false;
    private int count = 0;
    private int selection = 0;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (dynamicCount && viewPager != null && viewPager.getAdapter() != null) {
                setCount(viewPager.getAdapter().getCount());
                selection = viewPager.getCurrentItem();
                invalidate();
            }
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
    }

    public void setDynamicCount(boolean dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public void setAnimationType(AnimationType type) {
    }

    /**
     * Takes the pager's page count and current page, and follows page changes from then on.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(adapterObserver);
            setCount(pager.getAdapter().getCount());
        }
        selection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selection = position;
                invalidate();
            }
        });
        invalidate();
    }

    private void setCount(int newCount) {
        if (newCount != count) {
            count = newCount;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_DOT_COLOR : DOT_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}

/*
 * Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), which no registry here serves.
 * Written from the calls in MyRecipesFragment; only those members exist.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows slide sideways in the set direction to show a menu beside them. The menu
 * of a row is made by the creator when the row is first swiped. Tapping a menu item calls the
 * listener with the row position and item index; the row closes when the listener returns. A
 * touch elsewhere closes an open row.
 */
public class SwipeMenuListView extends ListView {
    /** Swipe towards the left; the menu comes in from the right edge. */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe towards the right; the menu comes in from the left edge. */
    public static final int DIRECTION_RIGHT = -1;

    /**
     * Told which menu item of which row was tapped.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private int direction = DIRECTION_LEFT;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX, downY, startOffset;
    private RowLayout touchedRow, openRow;
    private boolean swiping, closingTouch;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    /**
     * Wraps every row of the adapter so it can slide over its menu.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                closingTouch = false;
                touchedRow = rowAt(pointToPosition((int) downX, (int) downY));
                // A touch anywhere but on the open menu closes it and is used up.
                if (openRow != null && (touchedRow != openRow || !openRow.isOnMenu(downX))) {
                    openRow.close();
                    openRow = null;
                    closingTouch = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (closingTouch) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY) && touchedRow.prepareMenu()) {
                    swiping = true;
                    startOffset = touchedRow.offset;
                    // The row and the list stop handling this touch as a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    touchedRow.setOffset(startOffset + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (closingTouch) {
                    closingTouch = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    // Past half the menu width the row snaps open, otherwise it snaps back.
                    if (Math.abs(touchedRow.offset) > touchedRow.menuWidth / 2f) {
                        touchedRow.open();
                        openRow = touchedRow;
                    } else {
                        touchedRow.close();
                        if (openRow == touchedRow) {
                            openRow = null;
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private RowLayout rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    /**
     * A row: the adapter's view on top of its menu.
     */
    private class RowLayout extends FrameLayout {
        private View content;
        private LinearLayout menuView;
        private SwipeMenu menu;
        private int position;
        private int menuWidth;
        private float offset;

        RowLayout(Context context, View content) {
            super(context);
            setContent(content);
        }

        void setContent(View newContent) {
            if (content != null) {
                removeView(content);
            }
            content = newContent;
            ViewGroup.LayoutParams params = newContent.getLayoutParams();
            int height = params == null ? LayoutParams.WRAP_CONTENT : params.height;
            addView(newContent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            newContent.setTranslationX(offset);
        }

        /**
         * Builds the menu on first use; false when the row has no menu to show.
         */
        boolean prepareMenu() {
            if (menuView == null && menuCreator != null) {
                menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                menuView = new LinearLayout(getContext());
                menuView.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    menuView.addView(createItemView(menu.getMenuItems().get(i), i),
                            new LinearLayout.LayoutParams(menu.getMenuItems().get(i).getWidth(), LayoutParams.MATCH_PARENT));
                    menuWidth += menu.getMenuItems().get(i).getWidth();
                }
                addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT,
                        direction == DIRECTION_LEFT ? Gravity.END : Gravity.START));
                setOffset(offset);
            }
            return menuWidth > 0;
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            if (item.getIcon() != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.getIcon());
                itemView.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setTextColor(Color.WHITE);
                title.setGravity(Gravity.CENTER);
                itemView.addView(title);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                    close();
                    if (openRow == RowLayout.this) {
                        openRow = null;
                    }
                }
            });
            return itemView;
        }

        boolean isOnMenu(float x) {
            return direction == DIRECTION_LEFT ? x >= getRight() - menuWidth : x <= getLeft() + menuWidth;
        }

        /**
         * Slides the content by offset pixels, kept between closed and fully open.
         */
        void setOffset(float newOffset) {
            if (direction == DIRECTION_LEFT) {
                offset = Math.max(-menuWidth, Math.min(0, newOffset));
            } else {
                offset = Math.max(0, Math.min(menuWidth, newOffset));
            }
            content.setTranslationX(offset);
            if (menuView != null) {
                menuView.setTranslationX(direction == DIRECTION_LEFT ? menuWidth + offset : offset - menuWidth);
            }
        }

        void open() {
            setOffset(direction == DIRECTION_LEFT ? -menuWidth : menuWidth);
        }

        void close() {
            setOffset(0);
        }

        /**
         * The row is as tall as its content; the menu fills that height.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), content.getMeasuredHeight());
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Hands out the wrapped adapter's views inside rows.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row = (RowLayout) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null) {
                row = new RowLayout(getContext(), content);
            } else if (row.content != content) {
                row.setContent(content);
            }
            // A reused row starts closed unless it is still the open row of the same position.
            if (row != openRow || row.position != position) {
                row.close();
                if (row == openRow) {
                    openRow = null;
                }
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}

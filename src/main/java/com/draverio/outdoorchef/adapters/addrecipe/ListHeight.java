package com.draverio.outdoorchef.adapters.addrecipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Sizes a list view that sits in a scroll view to the height of all its rows, and hides it while
 * it has none.
 */
class ListHeight {

    static void update(ListView listView, BaseAdapter adapter) {
        listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}

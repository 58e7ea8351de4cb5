package com.draverio.outdoorchef.adapters.addrecipe;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;

import java.util.List;

/**
 * Rows of one of the recipe form's lists. The list view sits in a scroll view, so it is sized to
 * show every row and hidden while empty. A delete also removes the entry from the fragment's model,
 * keeping both lists in the same order.
 */
abstract class FormListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected AddRecipeFragment addRecipeFragment;
    private ListView listView;

    FormListAdapter(Context context, List<T> items, ListView listView, AddRecipeFragment addRecipeFragment) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.addRecipeFragment = addRecipeFragment;
    }

    /**
     * Removes the entry at position from the fragment's model.
     */
    abstract void removeFromForm(int position);

    void add(T item) {
        items.add(item);
        updateList();
    }

    void update(T item, int position) {
        items.set(position, item);
        updateList();
    }

    /**
     * Removes the row, after asking the user when ask is true.
     */
    void delete(final int position, boolean ask) {
        if (!ask) {
            remove(position);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.areYouSureDialog)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        remove(position);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The row's delete button asks, then removes the row.
     */
    void setDeleteButton(View deleteButton, final int position) {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(position, true);
            }
        });
    }

    private void remove(int position) {
        items.remove(position);
        removeFromForm(position);
        updateList();
    }

    private void updateList() {
        notifyDataSetChanged();
        ListHeight.update(listView, this);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}

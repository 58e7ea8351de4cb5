package com.draverio.outdoorchef.adapters.addrecipe;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.AddIngredientDataModel;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;

import java.util.List;

/**
 * Rows of the recipe form's ingredients. The list view sits in a scroll view, so it is sized to
 * show every row and hidden while empty. A delete also removes the entry from the fragment's model,
 * keeping both lists in the same order.
 */
public class IngredientListAdapter extends BaseAdapter {

    private Context context;
    private List<AddIngredientDataModel> ingredients;
    private ListView listView;
    private AddRecipeFragment addRecipeFragment;

    public IngredientListAdapter(Context context, List<AddIngredientDataModel> ingredients, ListView listView, AddRecipeFragment addRecipeFragment) {
        this.context = context;
        this.ingredients = ingredients;
        this.listView = listView;
        this.addRecipeFragment = addRecipeFragment;
    }

    public void addIngredient(AddIngredientDataModel addIngredientDataModel) {
        ingredients.add(addIngredientDataModel);
        updateList();
    }

    public void updateIngredient(AddIngredientDataModel addIngredientDataModel, int position) {
        ingredients.set(position, addIngredientDataModel);
        updateList();
    }

    /**
     * Removes the row, after asking the user when ask is true.
     */
    public void deleteIngredient(final int position, boolean ask) {
        if (!ask) {
            removeIngredient(position);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.areYouSureDialog)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeIngredient(position);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void removeIngredient(int position) {
        ingredients.remove(position);
        addRecipeFragment.removeIngredient(position);
        updateList();
    }

    private void updateList() {
        notifyDataSetChanged();
        ListHeight.update(listView, this);
    }

    @Override
    public int getCount() {
        return ingredients.size();
    }

    @Override
    public Object getItem(int i) {
        return ingredients.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.listitem_addingredient, null);
        }
        AddIngredientDataModel model = ingredients.get(i);
        ((TextView) view.findViewById(R.id.addIngredientRow_name)).setText(model.getIngredientName());
        // A unit-less amount (the first entry of Numbers) shows the number only.
        String quantity = "";
        if (!model.getMeasurementUnit().equals("")) {
            quantity = model.getMeasurementValue();
            if (!model.getMeasurementUnit().equals(context.getResources().getStringArray(R.array.Numbers)[0]))
                quantity += " " + model.getMeasurementUnit();
        }
        ((TextView) view.findViewById(R.id.addIngredientRow_quantity)).setText(quantity);
        view.findViewById(R.id.addIngredientRow_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteIngredient(i, true);
            }
        });
        return view;
    }
}

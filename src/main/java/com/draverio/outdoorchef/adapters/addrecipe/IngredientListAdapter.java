/*
 * Shows the recipe form's ingredients, each row with the name and a quantity built from the
 * measurement value and unit. The add, update and delete methods forward to FormListAdapter, which
 * keeps the list view sized to its rows. On delete, FormListAdapter calls removeFromForm so the
 * fragment's ingredient list loses the same index.
 */
package com.draverio.outdoorchef.adapters.addrecipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.AddIngredientDataModel;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;

import java.util.List;

/**
 * Rows of the recipe form's ingredients: name and quantity.
 */
public class IngredientListAdapter extends FormListAdapter<AddIngredientDataModel> {

    public IngredientListAdapter(Context context, List<AddIngredientDataModel> ingredients, ListView listView, AddRecipeFragment addRecipeFragment) {
        super(context, ingredients, listView, addRecipeFragment);
    }

    public void addIngredient(AddIngredientDataModel addIngredientDataModel) {
        add(addIngredientDataModel);
    }

    public void updateIngredient(AddIngredientDataModel addIngredientDataModel, int position) {
        update(addIngredientDataModel, position);
    }

    public void deleteIngredient(int position, boolean ask) {
        delete(position, ask);
    }

    @Override
    void removeFromForm(int position) {
        // Removes the same index from the fragment's ingredients so both lists stay in the same
        // order.
        addRecipeFragment.removeIngredient(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.listitem_addingredient, null);
        }
        AddIngredientDataModel model = items.get(i);
        ((TextView) view.findViewById(R.id.addIngredientRow_name)).setText(model.getIngredientName());
        // A unit-less amount (the first entry of Numbers) shows the number only.
        String quantity = "";
        // An empty unit leaves the quantity blank even when a value is set. Otherwise the value is
        // shown with the unit after it; for example, value 2 with unit g shows "2 g".
        if (!model.getMeasurementUnit().equals("")) {
            quantity = model.getMeasurementValue();
            if (!model.getMeasurementUnit().equals(context.getResources().getStringArray(R.array.Numbers)[0]))
                quantity += " " + model.getMeasurementUnit();
        }
        ((TextView) view.findViewById(R.id.addIngredientRow_quantity)).setText(quantity);
        // The position is bound again on every draw, so the button of a recycled row deletes the
        // entry it currently shows.
        setDeleteButton(view.findViewById(R.id.addIngredientRow_delete), i);
        return view;
    }
}

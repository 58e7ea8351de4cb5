/*
 * Shows the recipe form's cooking steps as rows numbered by position, each with a delete button.
 * The public add, update and delete methods only forward to FormListAdapter. That class changes
 * the list and resizes the list view, and on delete it calls removeFromForm so the fragment drops
 * the same step.
 */
package com.draverio.outdoorchef.adapters.addrecipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.AddCookingStepDataModel;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;

import java.util.List;

/**
 * Rows of the recipe form's cooking steps: number, description and duration in minutes.
 */
public class AddCookingStepsListAdapter extends FormListAdapter<AddCookingStepDataModel> {

    public AddCookingStepsListAdapter(Context context, List<AddCookingStepDataModel> cookingSteps, ListView listView, AddRecipeFragment addRecipeFragment) {
        super(context, cookingSteps, listView, addRecipeFragment);
    }

    public void addCookingStep(AddCookingStepDataModel addCookingStepDataModel) {
        add(addCookingStepDataModel);
    }

    public void updateCookingStep(AddCookingStepDataModel addCookingStepDataModel, int position) {
        update(addCookingStepDataModel, position);
    }

    public void deleteCookingStep(int position, boolean ask) {
        delete(position, ask);
    }

    @Override
    void removeFromForm(int position) {
        // Removes the same index from the fragment's steps, which keeps the fragment's list and
        // this adapter's list in the same order.
        addRecipeFragment.removeCookingStep(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.listitem_addcookingstep, null);
        }
        // Step numbers come from the row position, not the model, so steps renumber after a
        // delete. For example, deleting step 2 of 3 makes the old step 3 show as step 2.
        AddCookingStepDataModel model = items.get(i);
        ((TextView) view.findViewById(R.id.addCookingStepRow_step)).setText(context.getString(R.string.step) + (i + 1));
        ((TextView) view.findViewById(R.id.addCookingStepRow_description)).setText(model.getDescription());
        ((TextView) view.findViewById(R.id.addCookingStepRow_duration)).setText(model.getDuration() + " min");
        // The position is bound again each time the row is drawn, so a recycled row's button
        // deletes the entry it currently shows.
        setDeleteButton(view.findViewById(R.id.addCookingStepRow_delete), i);
        return view;
    }
}

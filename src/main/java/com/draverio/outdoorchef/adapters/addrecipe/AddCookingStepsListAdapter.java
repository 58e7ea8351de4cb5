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
import com.draverio.outdoorchef.datamodel.AddCookingStepDataModel;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;

import java.util.List;

/**
 * Rows of the recipe form's cooking steps: number, description and duration in minutes. Sized and
 * hidden like the ingredient list; a delete also removes the step from the fragment's model.
 */
public class AddCookingStepsListAdapter extends BaseAdapter {

    private Context context;
    private List<AddCookingStepDataModel> cookingSteps;
    private ListView listView;
    private AddRecipeFragment addRecipeFragment;

    public AddCookingStepsListAdapter(Context context, List<AddCookingStepDataModel> cookingSteps, ListView listView, AddRecipeFragment addRecipeFragment) {
        this.context = context;
        this.cookingSteps = cookingSteps;
        this.listView = listView;
        this.addRecipeFragment = addRecipeFragment;
    }

    public void addCookingStep(AddCookingStepDataModel addCookingStepDataModel) {
        cookingSteps.add(addCookingStepDataModel);
        updateList();
    }

    public void updateCookingStep(AddCookingStepDataModel addCookingStepDataModel, int position) {
        cookingSteps.set(position, addCookingStepDataModel);
        updateList();
    }

    /**
     * Removes the row, after asking the user when ask is true.
     */
    public void deleteCookingStep(final int position, boolean ask) {
        if (!ask) {
            removeCookingStep(position);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.areYouSureDialog)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeCookingStep(position);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void removeCookingStep(int position) {
        cookingSteps.remove(position);
        addRecipeFragment.removeCookingStep(position);
        updateList();
    }

    private void updateList() {
        notifyDataSetChanged();
        ListHeight.update(listView, this);
    }

    @Override
    public int getCount() {
        return cookingSteps.size();
    }

    @Override
    public Object getItem(int i) {
        return cookingSteps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.listitem_addcookingstep, null);
        }
        AddCookingStepDataModel model = cookingSteps.get(i);
        ((TextView) view.findViewById(R.id.addCookingStepRow_step)).setText(context.getString(R.string.step) + (i + 1));
        ((TextView) view.findViewById(R.id.addCookingStepRow_description)).setText(model.getDescription());
        ((TextView) view.findViewById(R.id.addCookingStepRow_duration)).setText(model.getDuration() + " min");
        view.findViewById(R.id.addCookingStepRow_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCookingStep(i, true);
            }
        });
        return view;
    }
}

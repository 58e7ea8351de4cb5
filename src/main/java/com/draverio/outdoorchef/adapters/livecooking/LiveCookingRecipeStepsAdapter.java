/*
 * Backs a grid of recipe steps during live cooking. Models are appended one at a time through
 * addRecipeStepsModel, which tells the grid to redraw. Tapping a cell writes that step's
 * description into the TextView passed at construction, which sits outside the grid and is shared
 * by every cell.
 */
package com.draverio.outdoorchef.adapters.livecooking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.RecipeStepsDataModel;

import java.util.ArrayList;
import java.util.List;

public class LiveCookingRecipeStepsAdapter extends BaseAdapter {

    private Context context;
    private List<RecipeStepsDataModel> dataModelList;
    /**
     * Owned by the caller; every cell's click writes into this one view, so the last tapped step
     * wins.
     */
    private TextView stepsDescription;

    public LiveCookingRecipeStepsAdapter(Context context, TextView stepsDescription) {
        this.context = context;
        this.dataModelList = new ArrayList<>();
        this.stepsDescription = stepsDescription;
    }

    public void addRecipeStepsModel(RecipeStepsDataModel model) {
        dataModelList.add(model);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.gridview_recipesteps, null);
        }

        // The listener is set again on every call, so a recycled cell gets the listener for its
        // current position; e.g. a view moved from position 2 to 7 then shows step 7's
        // description.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepsDescription.setText(dataModelList.get(position).getStepsDescription());
            }
        });

        return view;
    }

}

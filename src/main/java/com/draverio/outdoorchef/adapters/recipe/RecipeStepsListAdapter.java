/*
 * Shows recipe steps in a fixed number of slots that are created up front and then filled in
 * place. The constructor fills every slot with a placeholder model numbered by its index.
 * addRecipeStep overwrites the slot matching the step's order and redraws, so the row count never
 * changes. Each row shows the step description, an image icon when the step has one (taps go to
 * the RecipeFragment), and an alternating background.
 */
package com.draverio.outdoorchef.adapters.recipe;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.RecipeStepsDataModel;
import com.draverio.outdoorchef.fragments.recipes.RecipeFragment;

import java.util.ArrayList;
import java.util.List;

public class RecipeStepsListAdapter extends BaseAdapter {

    private List<RecipeStepsDataModel> recipeStepsDataModels;
    private Context context;
	private RecipeFragment recipeFragment;

    /**
     * getCount equals maxDataSize even before any real step arrives. A maxDataSize of 0 gives an
     * empty list, and a negative one makes the ArrayList constructor throw
     * IllegalArgumentException.
     */
    public RecipeStepsListAdapter(Context context, int maxDataSize, RecipeFragment recipeFragment) {
        this.context = context;
        recipeStepsDataModels = new ArrayList<>(maxDataSize);
        for (int i = 0; i < maxDataSize; i++) {
            recipeStepsDataModels.add(new RecipeStepsDataModel(i));
        }
	    this.recipeFragment = recipeFragment;
    }

    public void addRecipeStep(RecipeStepsDataModel recipeStep) {
        // getOrder must lie in 0..maxDataSize-1, otherwise List.set throws
        // IndexOutOfBoundsException. Adding a second step with the same order replaces the first.
        recipeStepsDataModels.set(recipeStep.getOrder(), recipeStep);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipeStepsDataModels.size();
    }

    @Override
    public Object getItem(int i) {
        return recipeStepsDataModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

	    // The holder is created and tagged only on a fresh inflate, and recycled rows reuse it
	    // from their tag.
	    MyViewHolder myViewHolder;

	    if (view == null) {

		    view = View.inflate(context , R.layout.listitem_recipesteps,null);

		    myViewHolder = new MyViewHolder(view);
		    view.setTag(myViewHolder);

	    } else {
		    myViewHolder = (MyViewHolder) view.getTag();
	    }


	    myViewHolder.name.setText(recipeStepsDataModels.get(i).getStepsDescription());

	    if (recipeStepsDataModels.get(i).isHasImage()) {
		    myViewHolder.image.setVisibility(View.VISIBLE);
		    // The listener is rebound on every bind so a recycled row opens the image of the step
		    // it now shows.
		    myViewHolder.image.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    recipeFragment.showFullImage(recipeStepsDataModels.get(i).getImageFile());
			    }
		    });
	    } else {
		    // INVISIBLE keeps the icon's space so descriptions stay aligned.
		    myViewHolder.image.setVisibility(View.INVISIBLE);
	    }


	    // Used to make alternate background colors
	    if (i % 2 == 0) {
		    // Position 0 and other even rows are white, and odd rows use lighterblack.
		    myViewHolder.layout.setBackgroundColor(Color.WHITE);
	    } else {
		    myViewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.lighterblack));
	    }

	    return view;
    }

	/**
	 * Caches the description, icon and layout views of one row.
	 */
	private class MyViewHolder {
		private TextView name;
		private ImageView image;
		private LinearLayout layout;

		public MyViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.steps_nameText);
			image = (ImageView) v.findViewById(R.id.steps_imageView);
			layout = (LinearLayout) v.findViewById(R.id.steps_itemLayout);
		}
	}
}

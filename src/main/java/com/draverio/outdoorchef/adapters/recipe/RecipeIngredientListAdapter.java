/*
 * Lists recipe ingredients, one row each, as "quantity unit name" text on alternating backgrounds,
 * with an image icon for entries that have an image. Models are appended one at a time through
 * addIngredientModel, which redraws the list. Icon taps are passed to the RecipeFragment given to
 * the two-argument constructor so it can show the image full size. With the one-argument
 * constructor the fragment is null and taps are ignored.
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
import com.draverio.outdoorchef.datamodel.RecipeIngredientDataModel;
import com.draverio.outdoorchef.fragments.recipes.RecipeFragment;

import java.util.ArrayList;
import java.util.List;

public class RecipeIngredientListAdapter extends BaseAdapter {

    private Context context;
    private List<RecipeIngredientDataModel> recipeIngredientDataModels;
	private RecipeFragment recipeFragment;

    public RecipeIngredientListAdapter(Context context, RecipeFragment recipeFragment) {
        this.context = context;
        recipeIngredientDataModels = new ArrayList<>();
		this.recipeFragment = recipeFragment;
    }

	/**
	 * No fragment is stored here, so the click handler's null check makes image taps do nothing.
	 */
	public RecipeIngredientListAdapter(Context context) {
		this.context = context;
		recipeIngredientDataModels = new ArrayList<>();
		recipeFragment = null;
	}

    /**
     * Appends at the end without checking for duplicates, so rows appear in the order they were
     * added.
     */
    public void addIngredientModel(RecipeIngredientDataModel recipeIngredientDataModel) {
        recipeIngredientDataModels.add(recipeIngredientDataModel);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recipeIngredientDataModels.size();
    }

    @Override
    public Object getItem(int i) {
        return recipeIngredientDataModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

		// The holder caches the child lookups: it is stored as the tag when a row is first
		// inflated and read back when the row is recycled.
		MyViewHolder myViewHolder;

		if (view == null) {
			view = View.inflate(context , R.layout.listitem_ingredient,null);

			myViewHolder = new MyViewHolder(view);
			view.setTag(myViewHolder);

		} else {
			myViewHolder = (MyViewHolder) view.getTag();
		}

	    // The parts are joined with single spaces. For example, quantity 2, unit "cups" and name
	    // "flour" give "2 cups flour".
	    String ingredientText = recipeIngredientDataModels.get(i).getQuantity() + " " + recipeIngredientDataModels.get(i).getUnit() + " " + recipeIngredientDataModels.get(i).getName();
	    myViewHolder.name.setText(ingredientText);
	    if (recipeIngredientDataModels.get(i).isHasImage()) {
		    myViewHolder.image.setVisibility(View.VISIBLE);
		    // The listener is replaced on every bind so that a recycled row's icon opens the image
		    // of the entry it now shows. The position is final so the anonymous class can capture
		    // it.
		    myViewHolder.image.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
				    if (null != recipeFragment)
					    recipeFragment.showFullImage(recipeIngredientDataModels.get(i).getImageFile());
			    }
		    });
	    } else {
			// INVISIBLE rather than GONE keeps the icon's space, so the text lines up the same in
			// every row.
			myViewHolder.image.setVisibility(View.INVISIBLE);
	    }


	    // Used to make alternate background colors
	    if (i % 2 == 0) {
		    // Even positions, starting at 0, are white, and odd ones use lighterblack.
		    myViewHolder.layout.setBackgroundColor(Color.WHITE);
	    } else {
		    myViewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.lighterblack));
	    }
        return view;
    }

	/**
	 * Holds the text, icon and layout views of one inflated row.
	 */
	private class MyViewHolder {
		private TextView name;
		private ImageView image;
		private LinearLayout layout;

		public MyViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.ingredient_nameText);
			image = (ImageView) v.findViewById(R.id.ingredient_imageView);
			layout = (LinearLayout) v.findViewById(R.id.ingredient_itemLayout);
		}
	}

}

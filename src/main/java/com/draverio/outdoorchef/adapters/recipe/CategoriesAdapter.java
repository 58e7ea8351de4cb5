/*
 * Fills the recipe home grid with a fixed set of nine category tiles and sends a tap on a tile to
 * the matching screen of a RecipeCategoryFragment. Each constructor builds the tile array with
 * image resources and numeric ids, then fills the names from string resources. The ids drive
 * names, counts and where a tap goes. Callers push counts in through updateRecipeCount,
 * updateMyRecipesCount and updatePresetCount, which change the shared models and ask the grid to
 * redraw. The add-recipe tile shows an alert icon in place of a count, switched by
 * setRecipeIncomplete.
 */
package com.draverio.outdoorchef.adapters.recipe;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.CategoryDataModel;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryFragment;
import com.parse.ParseObject;

import java.util.List;

public class CategoriesAdapter extends BaseAdapter {

    private Context context;
    /**
     * Tile order here is grid order; ids 0, 1 and 2 are the add, own-recipes and presets tiles,
     * and 10 to 15 are the meat categories, the same numbers updateRecipeCount reads from a
     * recipe's category field.
     */
    private CategoryDataModel[] categoryDataModels;
    private RecipeCategoryFragment recipeCategoryFragment;
    /**
     * Read only in getView, so a change made through setRecipeIncomplete shows only once the grid
     * rebinds the add-recipe tile.
     */
    private boolean isRecipeIncomplete = false;

    public CategoriesAdapter(Context context) {
        categoryDataModels = new CategoryDataModel[]{
                new CategoryDataModel(R.drawable.category_addrecipe, 0),
                new CategoryDataModel(R.drawable.category_myrecipe, 1),
                new CategoryDataModel(R.drawable.category_presets, 2),
                new CategoryDataModel(R.drawable.category_beef, 10),
                new CategoryDataModel(R.drawable.category_pork, 11),
                new CategoryDataModel(R.drawable.category_lamb, 12),
                new CategoryDataModel(R.drawable.category_poultry, 13),
                new CategoryDataModel(R.drawable.category_venison, 14),
                new CategoryDataModel(R.drawable.category_fish, 15),
        };
        this.context = context;

        updateCategoryNames();
        // With no fragment, the click handler set in getView finds nothing to call, so taps on
        // tiles have no effect.
        recipeCategoryFragment = null;
    }

    /**
     * Builds the same tiles as the one-argument constructor; the fragment given here receives
     * every tile tap.
     */
    public CategoriesAdapter(Context context, RecipeCategoryFragment recipeCategoryFragment) {
        categoryDataModels = new CategoryDataModel[]{
                new CategoryDataModel(R.drawable.category_addrecipe, 0),
                new CategoryDataModel(R.drawable.category_myrecipe, 1),
                new CategoryDataModel(R.drawable.category_presets, 2),
                new CategoryDataModel(R.drawable.category_beef, 10),
                new CategoryDataModel(R.drawable.category_pork, 11),
                new CategoryDataModel(R.drawable.category_lamb, 12),
                new CategoryDataModel(R.drawable.category_poultry, 13),
                new CategoryDataModel(R.drawable.category_venison, 14),
                new CategoryDataModel(R.drawable.category_fish, 15),
        };
        this.context = context;
        this.recipeCategoryFragment = recipeCategoryFragment;

        updateCategoryNames();
    }

    @Override
    public int getCount() {
        return categoryDataModels.length;
    }

    @Override
    public Object getItem(int position) {
        return categoryDataModels[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CategoryDataModel model = categoryDataModels[position];

        // Only missing views are inflated; a recycled view keeps its clickable flag, and its
        // contents and listener are rewritten below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.griditem_categories, null);
            convertView.setClickable(true);
        }
        TextView recipeCountText = (TextView) convertView.findViewById(R.id.categories_gridView_countText);

        // The add-recipe tile (id 0) shows no count; with isRecipeIncomplete true it shows the
        // alert icon, and with false it hides it.
        if (model.getCategoryId() == 0) {
            View alertIcon = convertView.findViewById(R.id.categories_gridItem_alertIcon);
            alertIcon.setVisibility(isRecipeIncomplete ? View.VISIBLE : View.GONE);
            recipeCountText.setVisibility(View.GONE);
        } else {
            // A view reused from the add-recipe tile drops its alert.
            convertView.findViewById(R.id.categories_gridItem_alertIcon).setVisibility(View.GONE);
            // Every other tile shows its stored count, which stays whatever the model holds until
            // an update method sets it.
            recipeCountText.setText(String.valueOf(model.getRecipeCount()));
            recipeCountText.setVisibility(View.VISIBLE);
        }

        ImageView itemImage = (ImageView) convertView.findViewById(R.id.categories_gridView_itemImage);
        itemImage.setImageResource(model.getResourceId());

        TextView itemName = (TextView) convertView.findViewById(R.id.categories_gridView_itemName);
        itemName.setText(model.getCategoryName());

        // A new listener is attached on each bind so that it captures this position's model and
        // not a tile the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recipeCategoryFragment != null) {
                    // Ids 0, 1 and 2 open their own screens; any other id, such as 12, opens the
                    // recipe list filtered by that id.
                    if (model.getCategoryId() == 2) {
                        recipeCategoryFragment.openPresetsFragment();
                    } else if (model.getCategoryId() == 0) {
                        recipeCategoryFragment.openAddRecipeFragment();
                    } else if (model.getCategoryId() == 1) {
                        recipeCategoryFragment.openMyRecipeFragment();
                    } else {
                        recipeCategoryFragment.showRecipeCategoryList(model.getCategoryId());
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Stops at the first tile with id 2, the presets tile, which appears once in the array.
     */
    public void updatePresetCount(int count) {
        for (CategoryDataModel model : categoryDataModels) {
            if (model.getCategoryId() == 2) {
                model.setRecipeCount(count);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the new flag shows after the next notifyDataSetChanged or rebind.
     */
    public void setRecipeIncomplete(boolean isRecipeIncomplete) {
        this.isRecipeIncomplete = isRecipeIncomplete;
    }

    /**
     * Maps each id to its localized name; an id with no case here keeps whatever name its model
     * already had.
     */
    private void updateCategoryNames() {
        for (CategoryDataModel model : categoryDataModels) {
            switch (model.getCategoryId()) {
                case 0:
                    model.setCategoryName(context.getString(R.string.addRecipe));
                    break;
                case 1:
                    model.setCategoryName(context.getString(R.string.myRecipes));
                    break;
                case 2:
                    model.setCategoryName(context.getString(R.string.presets));
                    break;
                case 10:
                    model.setCategoryName(context.getString(R.string.beef));
                    break;
                case 11:
                    model.setCategoryName(context.getString(R.string.pork));
                    break;
                case 12:
                    model.setCategoryName(context.getString(R.string.lamb));
                    break;
                case 13:
                    model.setCategoryName(context.getString(R.string.poultry));
                    break;
                case 14:
                    model.setCategoryName(context.getString(R.string.vension));
                    break;
                case 15:
                    model.setCategoryName(context.getString(R.string.fish));
                    break;
            }
        }
    }

    /**
     * Counts recipes per meat category from their category field and writes the totals into the
     * tiles with ids 10 to 15.
     */
    public void updateRecipeCount(List<ParseObject> parseObjects) {

        int beef = 0, pork = 0, lamb = 0, poultry = 0, vension = 0, fish = 0;

        // A recipe whose category is not 10 to 15 is not counted; for example categories 10, 10
        // and 13 give beef 2, poultry 1 and the other four 0.
        for (ParseObject obj : parseObjects) {
            switch (obj.getInt("category")) {
                case 10:
                    beef += 1;
                    break;
                case 11:
                    pork += 1;
                    break;
                case 12:
                    lamb += 1;
                    break;
                case 13:
                    poultry += 1;
                    break;
                case 14:
                    vension += 1;
                    break;
                case 15:
                    fish += 1;
                    break;
            }
        }

        // All six meat tiles are overwritten, so an empty list sets them all to zero; the add,
        // own-recipes and presets tiles keep their counts.
        for (CategoryDataModel model : categoryDataModels) {
            switch (model.getCategoryId()) {
                case 10:
                    model.setRecipeCount(beef);
                    break;
                case 11:
                    model.setRecipeCount(pork);
                    break;
                case 12:
                    model.setRecipeCount(lamb);
                    break;
                case 13:
                    model.setRecipeCount(poultry);
                    break;
                case 14:
                    model.setRecipeCount(vension);
                    break;
                case 15:
                    model.setRecipeCount(fish);
                    break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Sets the own-recipes tile (id 1) and logs the stored value before redrawing.
     */
    public void updateMyRecipesCount(int count) {
        for (CategoryDataModel model : categoryDataModels) {
            if (model.getCategoryId() == 1) {
                model.setRecipeCount(count);
                Log.e("RecipeCount", "Count" + model.getRecipeCount());
                break;
            }

        }

        notifyDataSetChanged();

    }

    /**
     * Unlike the other update methods this one does not call notifyDataSetChanged, so the zero
     * shows only when the grid next redraws.
     */
    public void resetMyRecipesCount() {

        for (CategoryDataModel model : categoryDataModels) {
            if (model.getCategoryId() == 1) {
                model.setRecipeCount(0);
                break;
            }
        }


    }
}

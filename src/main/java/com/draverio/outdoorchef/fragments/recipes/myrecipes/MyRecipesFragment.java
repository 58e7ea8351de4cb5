/*
 * Shows the user's own recipes, passed in as Parse objects, in a list whose rows swipe left to
 * reveal a single delete button, and opens a recipe when a row is tapped. Deleting a recipe that
 * is not shared starts background deletes of its images, ingredients and steps, then of the recipe
 * itself. The row is removed at once and its position is reported to the target fragment. Both
 * deletion and tapping look up recipeObjects by row position, so that list has to stay in the same
 * order as the rows the adapter shows.
 */
package com.draverio.outdoorchef.fragments.recipes.myrecipes;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.recipe.MyRecipePersonalAdapter;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeFragment;
import com.draverio.outdoorchef.util.PixelUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class MyRecipesFragment extends Fragment{
    private SwipeMenuListView listView;
    private MyRecipePersonalAdapter adapter;
    /**
     * Replaced in onCreateView by the "myRecipes" argument list; every lookup and removal below
     * goes through it.
     */
    private ArrayList<ParseObject> recipeObjects = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myrecipes, container, false);
        // The creator of this fragment must put a "myRecipes" parcelable list in its arguments.
        recipeObjects = getArguments().getParcelableArrayList("myRecipes");
        listView = (SwipeMenuListView) rootView.findViewById(R.id.myRecipes_listView);
        // Only leftward swipes open the row menu.
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        adapter = new MyRecipePersonalAdapter(getContext(), recipeObjects);
        listView.setAdapter(adapter);
        setupListView();

        return rootView;
    }

    private void setupListView(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Every row gets this one red delete button; its 90 dp width is converted to
                // pixels for the current screen.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setIcon(R.drawable.delete_icon);
                deleteItem.setWidth(PixelUtil.dpToPx(getContext(), 90));
                deleteItem.setTitle(getString(R.string.delete));
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the delete item, the only item the creator adds; any other index
                // falls through and does nothing.
                switch (index){
                    case 0:
                        final ParseObject parseObject = recipeObjects.get(position);
                        // Shared recipes are refused with a toast and stay in the list.
                        boolean isShared = parseObject.getBoolean("isShared");
                        if(isShared){
                            Toast.makeText(getContext(), getString(R.string.cannotDeleteRecipe), Toast.LENGTH_SHORT).show();
                        }else{
                            // Child objects are deleted one by one without waiting: each call runs
                            // in the background and its result is not checked.
                            List<ParseObject> images = parseObject.getList("images");
                            for(ParseObject image : images){
                                image.deleteInBackground();
                            }
                            List<ParseObject> ingredients = parseObject.getList("ingredients");
                            for(ParseObject ingredient : ingredients){
                                ingredient.deleteInBackground();
                            }

                            List<ParseObject> steps = parseObject.getList("steps");
                            for(ParseObject step : steps){
                                step.deleteInBackground();
                            }
                            // The recipe's own delete only logs its outcome in the callback.
                            parseObject.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e==null){
                                        Log.e("RecipeDelete", "Delete completed");
                                    }else{
                                        Log.e("RecipeDelete", "Delete failed");
                                    }
                                }
                            });
                            // The row is dropped right away, before the delete callback has run,
                            // so the list never waits on the network and a failed delete shows
                            // only in the log.
                            recipeObjects.remove(position);
                            // After the refresh, the target fragment gets the removed position
                            // through updateMyRecipeCount. Whoever created this fragment must have
                            // set that target to a RecipeCategoryFragment.
                            adapter.notifyDataSetChanged();
                            ((RecipeCategoryFragment)getTargetFragment()).updateMyRecipeCount(position);
                        }

                        break;
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRecipeFragment(position);
            }
        });
    }

    /**
     * Hands the tapped recipe to a new RecipeFragment under the "obj" key and adds that fragment
     * on top of this one in fragmentFrame. Because it is added rather than replaced and goes on
     * the back stack, Back removes it and this list shows again as it was. The same slide
     * animations play on entry and on pop.
     */
    private void showRecipeFragment(int position){
        ParseObject parseObject = recipeObjects.get(position);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_right);
        RecipeFragment recipeFragment = new RecipeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("obj", parseObject);
        recipeFragment.setArguments(bundle);
        transaction.add(R.id.fragmentFrame, recipeFragment, recipeFragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

}

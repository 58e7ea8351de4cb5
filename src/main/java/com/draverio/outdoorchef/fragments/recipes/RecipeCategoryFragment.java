/*
 * Shows the recipe category grid and fills its adapter with counts from three sources: shared
 * recipes in the PersonalRecipe Parse class whose category is above 9, the current user's own
 * recipes, and presets read from a local file plus built-in string arrays. onCreateView starts
 * both Parse queries, and their callbacks store results in recipeObjects and myRecipeObjects,
 * which later filtering and navigation read. The language choice lives in selectedLanguage and is
 * saved in the activity preferences. Category counts and per-category lists keep only recipes
 * whose language matches it, unless it is "All". The public open and show methods each add a new
 * fragment over this one on the back stack.
 */
package com.draverio.outdoorchef.fragments.recipes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.recipe.CategoriesAdapter;
import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;
import com.draverio.outdoorchef.fragments.recipes.myrecipes.MyRecipesFragment;
import com.draverio.outdoorchef.fragments.recipes.presets.PresetsFragment;
import com.draverio.outdoorchef.fragments.store.StoreFragment;
import com.draverio.outdoorchef.util.FileOperations;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecipeCategoryFragment extends Fragment implements View.OnClickListener
{
    private CategoriesAdapter categoriesAdapter;
    /**
     * Set by updateSavedRecipeNotification and cleared by the start-new button; decides whether
     * adding a recipe first asks about the saved draft.
     */
    private boolean isRecipeIncomplete = false;
    /**
     * Stays null until the shared-recipe query returns a non-empty list, so every reader checks
     * for null first.
     */
    private List<ParseObject> recipeObjects = null;
    private ArrayList<ParseObject> myRecipeObjects = new ArrayList<>();
    /**
     * Overwritten in onCreateView from preferences before any filtering runs.
     */
    private String selectedLanguage = "ALL";
    private TextView selectedLanguageText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recipecategory, container, false);
        // Falls back to "All" when nothing is saved; "All" is the value both filters treat as no
        // filter.
        selectedLanguage = getActivity().getPreferences(Context.MODE_PRIVATE).getString("selectedLanguage","All");
        GridView gridView = view.findViewById(R.id.categories_gridView);
        categoriesAdapter = new CategoriesAdapter(getContext(), this);
        gridView.setAdapter(categoriesAdapter);
        categoriesAdapter.notifyDataSetChanged();

        view.findViewById(R.id.category_leftmenu).setOnClickListener(this);
        view.findViewById(R.id.categories_bottomLayout).setOnClickListener(this);
        view.findViewById(R.id.category_rightmenu).setOnClickListener(this);
        selectedLanguageText = view.findViewById(R.id.selectedLanguageDisplay);
        updateSelectedLanguageText();
        // The preset count is read synchronously from local storage, while the two Parse queries
        // below only start background work.
        updatePresetsCount();

        // Both calls return immediately and their callbacks update the adapter later, so the grid
        // first appears without recipe counts.
        try
        {
            getMyRecipes();
            getRecipes();
        } catch (ParseException e)
        {
            e.printStackTrace();
        }

        final EditText searchText = view.findViewById(R.id.categories_searchText);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action runs a search; any other action falls through to return
                // false so the default editor handling still happens.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String recipeName = searchText.getText().toString();
                    // Input shorter than 3 characters, e.g. "ox", shows a toast and consumes the
                    // action by returning true.
                    if (recipeName.length() < 3)
                    {
                        Toast.makeText(getContext(), "At least 3 characters required", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);

                    // The field is cleared and the term lower-cased to match lowercaseName by
                    // substring, so "Rib" becomes "rib" and matches "short ribs".
                    searchText.setText("");
                    recipeName = recipeName.toLowerCase();

                    final ParseQuery<ParseObject> query = new ParseQuery<>("PersonalRecipe");
                    query.whereContains("lowercaseName", recipeName);
                    query.whereEqualTo("isShared", true);
                    // Uses the same shared-recipe conditions as getRecipes, but the selected
                    // language is not applied to search results.
                    query.whereExists("category");
                    query.whereGreaterThan("category", 9);

                    // Cancelling the spinner with back cancels the running query, so done may
                    // never be called.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            query.cancel();
                        }
                    });
                    progressDialog.show();

                    query.findInBackground(new FindCallback<ParseObject>()
                    {
                        public void done(List<ParseObject> objects, ParseException e)
                        {
                            if (e == null)
                            {
                                // A failed or empty search only dismisses the spinner; no list
                                // opens and no message is shown.
                                if (objects != null && objects.size() > 0)
                                {
                                    ArrayList<ParseObject> selectedRecipes = new ArrayList<>();
                                    selectedRecipes.addAll(objects);
                                    showSearchedList(selectedRecipes);
                                }
                            }
                            progressDialog.dismiss();
                        }
                    });
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.category_leftmenu:
                // Pops the top back stack entry, returning to whatever fragment sits beneath this
                // one.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.category_rightmenu:
                showLanguageFilter();
                break;
            case R.id.categories_bottomLayout:
                openStoreFragment();
                break;
        }
    }
    private void updateSelectedLanguageText()
    {
        // Maps the stored language to its short label; a value not listed here leaves the previous
        // label text in place.
        switch (selectedLanguage)
        {
            case "All":
                selectedLanguageText.setText("All");
                break;
            case "English":
                selectedLanguageText.setText("En");
                break;
            case "French":
                selectedLanguageText.setText("Fr");
                break;
            case "German":
                selectedLanguageText.setText("DE");
                break;
        }
    }

    private void showLanguageFilter()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getString(R.string.selectLanguage));

        final String[] items = getResources().getStringArray(R.array.languages);
        // indexOf yields -1 when the current value is not among the resource items, which leaves
        // no row preselected.
        alertDialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(selectedLanguage), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // A tap saves the choice and updates the label at once, but counts are recomputed
                // only when OK is pressed.
                selectedLanguage = items[which];
                updateSelectedLanguageText();
                SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("selectedLanguage",selectedLanguage);
                editor.apply();
            }
        });

        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                filterRecipeWithSelectedLanguage();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Rebuilds the per-category counts from recipeObjects under the current language, e.g. with
     * English, French and French recipes and "French" selected, two recipes are passed on; a null
     * list sends an empty one.
     */
    private void filterRecipeWithSelectedLanguage()
    {
        List<ParseObject> filteredData = new ArrayList<>();
        if (recipeObjects != null)
        {
            for (ParseObject data : recipeObjects)
            {
                if (selectedLanguage.equals("All"))
                {
                    filteredData.add(data);
                }else if (selectedLanguage.equals(data.getString("language"))){
                    filteredData.add(data);
                }
            }
        }
        categoriesAdapter.updateRecipeCount(filteredData);
    }

    private void openStoreFragment()
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);

        StoreFragment storeFragment = new StoreFragment();
        // add rather than replace keeps this fragment alive underneath, so popping the back stack
        // returns to the grid with its state intact.
        transaction.add(R.id.fragmentFrame, storeFragment, storeFragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showSearchedList(ArrayList<ParseObject> objects)
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        RecipeCategoryListFragment recipeCategoryList = new RecipeCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("objects", objects);
        // Id 0 matches none of the category values, so the list screen shows its generic title for
        // search results.
        bundle.putInt("id",0);
        recipeCategoryList.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(R.id.fragmentFrame, recipeCategoryList, recipeCategoryList.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void getMyRecipes()
    {
        // With no logged-in user no query runs and the my-recipes count keeps its adapter default.
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null)
        {
            ParseQuery<ParseObject> query = new ParseQuery<>("PersonalRecipe");
            // Own recipes are found by matching the parent field against the user's object id,
            // with no sharing or category condition.
            query.whereEqualTo("parent", user.getObjectId());
            query.findInBackground(new FindCallback<ParseObject>()
            {
                public void done(List<ParseObject> objects, ParseException e)
                {
                    // An empty result leaves the previous list and count untouched, so the count
                    // does not drop to zero here.
                    if (e == null && objects.size() > 0)
                    {
                        myRecipeObjects = new ArrayList<>();
                        myRecipeObjects.addAll(objects);
                        categoriesAdapter.updateMyRecipesCount(myRecipeObjects.size());
                    }
                }
            });
        }
    }

    /**
     * Called after my recipes removed the deleted recipe from the list it shares with
     * myRecipeObjects; the shared recipes are left as they are. The count sent is always the size
     * of myRecipeObjects.
     */
    public void updateMyRecipeCount(int selectedObjectID)
    {
        categoriesAdapter.updateMyRecipesCount(myRecipeObjects.size());
    }

    private void getRecipes() throws ParseException
    {
        ParseQuery<ParseObject> query = new ParseQuery<>("PersonalRecipe");
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        query.whereExists("category");
        query.whereGreaterThan("category", 9);
        query.whereEqualTo("isShared", true);
        // Caps the fetch at 1000 recipes; anything beyond that is missing from counts and category
        // lists.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>()
        {
            public void done(List<ParseObject> objects, ParseException e)
            {
                // On failure or an empty result recipeObjects keeps its prior value, which is null
                // on first load.
                if (e == null && objects.size() > 0)
                {
                    recipeObjects = objects;
                    filterRecipeWithSelectedLanguage();
                }
                progressDialog.dismiss();
            }
        });
    }

    public void updateSavedRecipeNotification()
    {
        FileOperations fileOperations = new FileOperations(getContext());
        // Reads the saved add-recipe draft, passing the default duration text that a blank model
        // is also built with, so an untouched draft compares equal.
        AddRecipeDataModel addRecipeDataModel = fileOperations.setDirectoryName("addedRecipeDir").setFileName("addedRecipe").readRecipeModel(getString(R.string.setRecipeDuration));
        AddRecipeDataModel blankDataModel = new AddRecipeDataModel(getString(R.string.setRecipeDuration));
        // Any difference from the blank model counts as an unfinished draft and makes the adapter
        // show its marker.
        isRecipeIncomplete = !addRecipeDataModel.isEquals(blankDataModel);
        categoriesAdapter.setRecipeIncomplete(isRecipeIncomplete);
        categoriesAdapter.notifyDataSetChanged();
    }

    public void openPresetsFragment()
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        PresetsFragment presetsFragment = new PresetsFragment();
        transaction.add(R.id.fragmentFrame, presetsFragment, presetsFragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void openAddRecipeFragment()
    {
        showDialogForAddRecipe();
    }

    private void showDialogForAddRecipe()
    {
        // Without a draft the empty add form opens directly; with one, a dialog offers continue,
        // start new or cancel.
        if (isRecipeIncomplete)
        {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            View view = View.inflate(getContext(), R.layout.dialog_recipeeditconfirmation, null);
            view.findViewById(R.id.continueEdit).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    // Only the continue path passes edit=true; start new and the direct path pass
                    // an empty Bundle.
                    bundle.putBoolean("edit",true);
                    showFragment(new AddRecipeFragment(),bundle);
                }
            });

            view.findViewById(R.id.startNew).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    // Starting new clears the flag and the adapter marker until
                    // updateSavedRecipeNotification runs again.
                    isRecipeIncomplete = false;
                    categoriesAdapter.setRecipeIncomplete(isRecipeIncomplete);
                    categoriesAdapter.notifyDataSetChanged();
                    showFragment(new AddRecipeFragment(),new Bundle());
                }
            });

            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.show();
        }else {
            showFragment(new AddRecipeFragment(),new Bundle());
        }
    }

    /**
     * Shared by the add-recipe paths: arguments are set before the transaction, then the fragment
     * is added over this one on the back stack.
     */
    private void showFragment(Fragment fragment, Bundle bundle)
    {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void updatePresetsCount()
    {
        FileOperations fileOperations = new FileOperations(getContext());

        // Sums stored user presets with the six built-in arrays, e.g. 3 saved presets plus arrays
        // of 4, 4, 2, 3, 2 and 1 give 19.
        int presetsCount = fileOperations.setDirectoryName("presetDir").setFileName("presetFile").readPresetModel().getDataModels().size() + getResources().getStringArray(R.array.beef).length+getResources().getStringArray(R.array.pork).length+getResources().getStringArray(R.array.lamb).length+
                getResources().getStringArray(R.array.poultry).length+getResources().getStringArray(R.array.fish).length+getResources().getStringArray(R.array.vension).length;
        categoriesAdapter.updatePresetCount(presetsCount);
    }

    public void showRecipeCategoryList(int selectedCategory)
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        RecipeCategoryListFragment recipeCategoryList = new RecipeCategoryListFragment();
        Bundle bundle = new Bundle();
        // The list holds only recipes of the tapped category under the current language, and the
        // id lets the list screen pick its title.
        bundle.putParcelableArrayList("objects", getParseObjects(selectedCategory));
        bundle.putInt("id",selectedCategory);
        recipeCategoryList.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(R.id.fragmentFrame, recipeCategoryList, recipeCategoryList.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void openMyRecipeFragment()
    {

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        MyRecipesFragment fragment = new MyRecipesFragment();
        Bundle arg = new Bundle();
        arg.putParcelableArrayList("myRecipes", myRecipeObjects);
        fragment.setArguments(arg);
        // Makes this instance reachable from MyRecipesFragment through getTargetFragment.
        fragment.setTargetFragment(this,23432);
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Keeps recipes whose category equals the argument and whose language matches, e.g. category
     * 12 with "French" keeps only French recipes of category 12; a null recipeObjects gives an
     * empty list.
     */
    private ArrayList<ParseObject> getParseObjects(int selectedCategory)
    {
        ArrayList<ParseObject> objects = new ArrayList<>();
        if (recipeObjects != null)
        {
            for (ParseObject recipeObject : recipeObjects)
            {
                if (selectedCategory == recipeObject.getInt("category"))
                {
                    if (selectedLanguage.equals("All"))
                    {
                        objects.add(recipeObject);
                    }else if (selectedLanguage.equals(recipeObject.getString("language")))
                    {
                        objects.add(recipeObject);
                    }
                }
            }
        }
        return objects;
    }
}

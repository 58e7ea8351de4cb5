/*
 * Shows the detail screen for one recipe, passed in as a ParseObject, with its title, like and
 * review counts, author, total time, main image and three switchable lists for ingredients, steps
 * and a duration timeline. onCreateView fills the header synchronously, then starts background
 * fetches for the linked image, ingredient, step and author objects. Each fetch callback appends
 * to an adapter or updates a view, and counters hide the progress bars once every fetch has
 * succeeded. Every tab click runs the same three helpers, which set the arrows, show one list and
 * recolour the indicators. The start button and the public showFullImage open further views over
 * this one.
 */
package com.draverio.outdoorchef.fragments.recipes;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.recipe.RecipeDurationListAdapter;
import com.draverio.outdoorchef.adapters.recipe.RecipeIngredientListAdapter;
import com.draverio.outdoorchef.adapters.recipe.RecipeStepsListAdapter;
import com.draverio.outdoorchef.customviews.CustomListView;
import com.draverio.outdoorchef.datamodel.DurationDataModel;
import com.draverio.outdoorchef.datamodel.RecipeIngredientDataModel;
import com.draverio.outdoorchef.datamodel.RecipeStepsDataModel;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseImageView;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * The detail view fragment of a recipe
 */
public class RecipeFragment extends Fragment{

    // The main image to be dowloaded into
    private ParseImageView mainImageView;

    /**
     * Filled from fixed resources for imported recipes, otherwise later by the user query in
     * updateUser.
     */
    private TextView userNameText;
    private CircleImageView userProfile;

    // Big image shown on request
    private ImageView fullImageView;

    /**
     * Created in onCreateView, filled one row at a time by the fetch callbacks, and refreshed in
     * toggleVisibility.
     */
    private RecipeIngredientListAdapter recipeIngredientListAdapter;
    private RecipeStepsListAdapter recipeStepsListAdapter;
    private RecipeDurationListAdapter recipeDurationListAdapter;

    /**
     * Each bar is made invisible once its matching counter reaches the size of its list.
     */
    private ProgressBar ingredientBar,stepsBar;

    private int downloadedIngredientCount = 0; // a counter to hide progress bar when all dowloaded
    private int downloadedStepsCount = 0; // a counter to hide progress bar when all dowloaded

    // The tab title of 3 tabs
    private TextView ingredientTitleTextView, directionsTitleTextView, durationTitleTextView;

    // The count for the 3 tabs
    private TextView ingredientCountText, stepsCountText, durationText;

    // The 3 green indicator lines to show which tab need to highlight
    private TextView ingredientBottomText, ingredientTopText, stepsBottomText, stepsTopText,durationBottomText,durationTopText;

    private boolean showingFullImage = false;
    /**
     * Default colour read from one indicator view before anything is highlighted;
     * updateSelectionColor resets all nine count and indicator views to it.
     */
    private int normalTextColor;
    /**
     * Kept for updateDurationDataModel, which reads the total duration from it and returns an
     * empty list while it is null.
     */
    private ParseObject recipeObject;

    /**
     * Built near the end of onCreateView and shown only by showFullImage, so showFullImage must
     * not be called before the view exists.
     */
    private ProgressDialog progressDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recipe, container, false);

        // The fragment must be created with arguments holding the recipe under "obj", because
        // every line below uses it without a null check.
        final ParseObject recipe = getArguments().getParcelable("obj");

        recipeObject = recipe;
        ((TextView)v.findViewById(R.id.recipe_titleText)).setText(recipe.getString("name"));
        final TextView likesText = (TextView)v.findViewById(R.id.recipe_likesCountText);
        likesText.setText(String.valueOf(recipe.getInt("numberOfLikes")));
        final TextView reviewText = (TextView)v.findViewById(R.id.recipe_reviewCountText);
        reviewText.setText(String.valueOf(recipe.getInt("numberOfReviews")));
        userNameText = (TextView)v.findViewById(R.id.recipe_userName);
        userProfile = (CircleImageView)v.findViewById(R.id.recipe_userCircleImage);

        // Imported recipes get a fixed author line and picture. Other recipes start an
        // asynchronous lookup of the user whose id is stored in "parent".
        if(recipe.getBoolean("isImported")){
            userNameText.setText(getString(R.string.byOnceUponAChef));
            userProfile.setImageResource(R.drawable.recipe_onceuponachef);
        }else
            updateUser(recipe.getString("parent"));
        fullImageView = (ImageView)v.findViewById(R.id.recipe_fullImageView);

        // Get the title view for the ingredients/steps/duration tabs
        ingredientTitleTextView = (TextView)v.findViewById(R.id.recipe_ingredientTextView);
        directionsTitleTextView = (TextView)v.findViewById(R.id.recipe_directionsTextView);
        durationTitleTextView = (TextView)v.findViewById(R.id.recipe_durationTextView);

        // --- Begin of setup recipe ingredients ---
        ingredientCountText = (TextView)v.findViewById(R.id.recipe_ingredientCountText);
        List<ParseObject> ingredients = recipe.getList("ingredients");
        // The count is the number of linked entries. It is known before any of them is fetched, so
        // it appears at once.
        ingredientCountText.setText(String.valueOf(ingredients.size()));
        ingredientBottomText = (TextView)v.findViewById(R.id.recipe_ingredienttopText);
        ingredientTopText = (TextView)v.findViewById(R.id.recipe_ingredientbottomText);
        // Read here, before updateSelectionColor first runs at the end of this method, so it holds
        // the unhighlighted colour.
        normalTextColor = ingredientTopText.getTextColors().getDefaultColor();
        // --- End of setup ingredient setting ---

        // --- Begin of setup recipe Steps ---
        stepsCountText = (TextView)v.findViewById(R.id.recipe_directionCountText);
        List<ParseObject> steps = recipe.getList("steps");
        stepsCountText.setText(String.valueOf(steps.size()));
        stepsBottomText = (TextView)v.findViewById(R.id.recipe_directionBottomText);
        stepsTopText = (TextView)v.findViewById(R.id.recipe_directionTopText);
        // --- End of setup recipe Steps ---

        // --- Begin of setup recipe duration header
        durationText = (TextView)v.findViewById(R.id.recipe_durationText);
        durationBottomText = (TextView)v.findViewById(R.id.recipe_durationBottomText);
        durationTopText = (TextView)v.findViewById(R.id.recipe_durationTopText);
        // From 60 minutes on the value is split into zero-padded hours and minutes, so 5400 seconds
        // gives 90 minutes and "01:30" and 3600 gives "01:00". Otherwise the minutes follow "00:" as
        // they are, so 2700 seconds gives "00:45".
        int durationMinutes = recipe.getInt("duration") / 60;
        String durationStr = "00:"+durationMinutes;
        if(durationMinutes >=60){
            int hourDuration = durationMinutes / 60;
            int minuteDuration = durationMinutes % 60;
            String hourLabel = String.valueOf(hourDuration);
            if(hourLabel.length() == 1)
                hourLabel = "0"+hourLabel;
            String minuteLabel = String.valueOf(minuteDuration);
            if(minuteLabel.length() ==1)
                minuteLabel = "0" +  minuteLabel;
            durationStr  = hourLabel +":"+minuteLabel;
        }
        durationText.setText(durationStr);
        // --- End of setup recipe duration header


        // View objects for image, ingredients and Steps respective
        final ScrollView scrollView = (ScrollView)v.findViewById(R.id.recipes_scrollView);
        // Adds the bounce-on-overscroll effect from the overscroll decorator library to the scroll
        // view.
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        mainImageView = (ParseImageView)v.findViewById(R.id.recipe_mainImage);
        // Passes the recipe's image links. The picture arrives later through the fetch callbacks
        // in updateMainImage.
        updateMainImage(recipe.<ParseObject>getList("images")); // Update the main image view

        ingredientBar = (ProgressBar)v.findViewById(R.id.recipe_ingredientProgress);
        stepsBar = (ProgressBar)v.findViewById(R.id.recipe_stepsProgress);

        // The list for ingredients
        final CustomListView ingredientListView = (CustomListView)v.findViewById(R.id.recipe_ingredientListView);
        // The adapter is given this fragment along with the context.
        recipeIngredientListAdapter = new RecipeIngredientListAdapter(getContext(),this);
        ingredientListView.setAdapter(recipeIngredientListAdapter);
        // Update it
        updateIngredients(ingredients);

        // The step list
        final CustomListView stepsListView = (CustomListView)v.findViewById(R.id.recipe_directionListView);

        // The steps adapter also receives the number of steps up front, before any of them is
        // fetched.
        recipeStepsListAdapter = new RecipeStepsListAdapter(getContext(),steps.size(),this);
        stepsListView.setAdapter(recipeStepsListAdapter);
        // The steps and duration lists start hidden, so the ingredients tab is the one open at
        // first. The highlight set at the end of this method matches it.
        stepsListView.setVisibility(View.GONE);
        updateSteps(steps);

        final CustomListView durationListView = (CustomListView)v.findViewById(R.id.recipe_durationListView);
        // The returned list already holds the total-duration row. Step callbacks append to this
        // same list and then notify recipeDurationListAdapter, which is assigned just below.
        List<DurationDataModel> durationModels = updateDurationDataModel(steps);
        recipeDurationListAdapter = new RecipeDurationListAdapter(getContext());
        durationListView.setAdapter(recipeDurationListAdapter);
        durationListView.setVisibility(View.GONE);
        recipeDurationListAdapter.updateModels(durationModels);

        // Set the visibility of the ingredients list
        v.findViewById(R.id.recipe_ingredientTabLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler calls the same three helpers with the clicked tab's views first
                // and the other two tabs' views after.
                toggleTitleDrawable(ingredientTitleTextView,directionsTitleTextView,durationTitleTextView);
                toggleVisibility(ingredientListView, stepsListView,durationListView);
                updateSelectionColor(ingredientCountText,ingredientTopText,ingredientBottomText);
            }
        });

        // Set the visibility of the steps list
        v.findViewById(R.id.recipe_directionsTabLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTitleDrawable(directionsTitleTextView,ingredientTitleTextView,durationTitleTextView);
                toggleVisibility(stepsListView,ingredientListView,durationListView);
                updateSelectionColor(stepsCountText,stepsBottomText,stepsTopText);
            }
        });

        v.findViewById(R.id.recipe_durationTabLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTitleDrawable(durationTitleTextView,directionsTitleTextView,ingredientTitleTextView);
                toggleVisibility(durationListView,stepsListView,ingredientListView);
                updateSelectionColor(durationText,durationBottomText,durationTopText);
            }
        });

        // Setter the servings count description
        String servesDescription = recipe.getString("servesDescription");
        TextView ingredientsServingsText = (TextView)v.findViewById(R.id.recipe_ingredientsServingsCountText);
        TextView directionsServingsText = (TextView)v.findViewById(R.id.recipe_directionsServingsCountText);
        ingredientsServingsText.setText(servesDescription);
        directionsServingsText.setText(servesDescription);

        // Set onClick to switch the visibility of the tab layout
        v.findViewById(R.id.recipe_ingredientLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTitleDrawable(ingredientTitleTextView,directionsTitleTextView,durationTitleTextView);
                toggleVisibility(ingredientListView, stepsListView,durationListView);
                updateSelectionColor(ingredientCountText,ingredientTopText,ingredientBottomText);
            }
        });

        // Set onClick to switch the visibility of the tab layout
        v.findViewById(R.id.recipe_directionsLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTitleDrawable(directionsTitleTextView,ingredientTitleTextView,durationTitleTextView);
                toggleVisibility(stepsListView,ingredientListView,durationListView);
                updateSelectionColor(stepsCountText,stepsBottomText,stepsTopText);
            }
        });

        v.findViewById(R.id.recipe_durationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTitleDrawable(durationTitleTextView,directionsTitleTextView,ingredientTitleTextView);
                toggleVisibility(durationListView,stepsListView,ingredientListView);
                // Top and bottom are passed in a different order than in the duration header
                // handler above. updateSelectionColor colours both the same, so the result is
                // identical.
                updateSelectionColor(durationText,durationTopText,durationBottomText);
            }
        });

        // Touching outside does not dismiss the dialog, but cancelling it, for example with the
        // back key, stops the pending full-image load so the overlay is not filled afterwards.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Picasso.with(getContext()).cancelRequest(fullImageView);
            }
        });

        fullImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Tapping the overlay releases its bitmap and hides it, which shows the recipe
                // page again.
                fullImageView.setImageBitmap(null);
                fullImageView.setVisibility(View.GONE);
            }
        });

        v.findViewById(R.id.recipe_backbtnText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack, returning to whatever screen added this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button startBtn = (Button)v.findViewById(R.id.recipe_startBtn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps adapter grows as step fetches succeed, so until at least one step has
                // loaded the button does nothing.
                if(recipeStepsListAdapter.getCount()>0)
                    showLiveCookingForRecipe(recipe);
            }
        });

        // Initial highlight for the ingredients tab, matching the lists' initial visibility.
        updateSelectionColor(ingredientCountText, ingredientBottomText, ingredientTopText);

        return v;
    }

    private void updateUser(String userId){
        // Looks up users by object id. Only the first match is used.
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("objectId",userId);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                // On an error or an empty result, the name and picture keep whatever the layout
                // shows by default.
                if(e==null && objects.size()>0){
                    ParseUser object = objects.get(0);
                    final String userNameStr = "by " + object.getString("name");
                    userNameText.setText(userNameStr);
                    ParseFile parseFile = object.getParseFile("photo");
                    // The placeholder also serves as the error image, so a failed photo load still
                    // shows the default picture. A screen already left (no context) loads nothing.
                    if(parseFile !=null && getContext() != null)
                        Picasso.with(getContext()).load(parseFile.getUrl()).placeholder(R.drawable.user_placeholder).error(R.drawable.user_placeholder).into(userProfile);
                }

            }
        });
    }

    /**
     * With no image list, nothing is fetched and the main image view keeps its layout default.
     */
    private void updateMainImage(List<ParseObject> imageList){
        if(imageList==null)
            return;

        for (ParseObject obj : imageList) {

            obj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e==null){
                        // Every image is fetched, but only one flagged isMain is loaded. If
                        // several are flagged, the one whose callback runs last is the one shown.
                        // A screen already left (no context) loads nothing.
                        if(object.getBoolean("isMain")){
                            ParseFile imageFile = object.getParseFile("imageData");
                            if(imageFile != null && getContext() != null){
                                mainImageView.setParseFile(imageFile);
                                // Drops any earlier Picasso load still pending for this view, so
                                // this image is not overwritten by an older request.
                                Picasso.with(getContext()).cancelRequest(mainImageView);
                                Picasso.with(getContext()).load(imageFile.getUrl()).placeholder(R.drawable.outdoorchef_splashicon).error(R.drawable.outdoorchef_splashicon).noFade().into(mainImageView);
                            }
                        }
                    }
                }
            });
        }
    }

    private void updateIngredients(final List<ParseObject> ingredientList) {

        if(ingredientList==null)
            return;

        // Fetches run in parallel, so each ingredient reaches the adapter in the order its fetch
        // completes.
        for(ParseObject obj: ingredientList) {

            obj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e==null){
                        recipeIngredientListAdapter.addIngredientModel(new RecipeIngredientDataModel(object));

                        // When all downloaded, hide progress
                        downloadedIngredientCount++;

                        // Only successful fetches count. If any fetch fails, the count never
                        // reaches the list size and the bar stays visible.
                        if (downloadedIngredientCount >= ingredientList.size())
                            ingredientBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Running start minute for the duration rows. It is shared by all step callbacks and advanced
     * in the order they complete.
     */
    int start = 0;
    private List<DurationDataModel> updateDurationDataModel(List<ParseObject> stepList) {

        final List<DurationDataModel> models = new ArrayList<>();

        if(recipeObject == null)
            return models;

        final int totalDuration = recipeObject.getInt("duration")/60;
        // First row: order -1, from minute 0 to the recipe's total minutes. For a duration of 5400
        // seconds this is 0 to 90 out of 90.
        models.add(new DurationDataModel(-1,0,totalDuration,totalDuration));

        if(stepList!=null){
            // Reset before new fetches start, so rows begin at minute 0.
            start = 0;
            for(ParseObject obj: stepList){
                      obj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                          @Override
                          public void done(ParseObject object, ParseException e) {
                              // Steps of 60 seconds or less get no row and do not advance the
                              // start minute. The whole-minute division also drops any leftover
                              // seconds.
                              if(e == null && object.getInt("duration") > 60) {
                                  int oneDuration = object.getInt("duration")/60;
                                  int orderNumber = object.getInt("order");
                                  // Example: callbacks finishing for steps of 600 and then 1200
                                  // seconds give rows 0 to 10 and 10 to 30. The order value only
                                  // labels a row; the offsets follow completion order.
                                  DurationDataModel model = new DurationDataModel(orderNumber,start,start+oneDuration,totalDuration);
                                  start = start+oneDuration;
                                  models.add(model);
                                  recipeDurationListAdapter.notifyDataSetChanged();
                              }
                          }
                      });
            }
        }
            return models;
        }

    private void updateSteps(final List<ParseObject> objectList) {

        if(objectList==null)
            return;

        for(ParseObject obj: objectList) {

            obj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if(e==null){
                        recipeStepsListAdapter.addRecipeStep(new RecipeStepsDataModel(object));

                        // When all downloaded, hide progress
                        downloadedStepsCount++;

                        if (downloadedStepsCount >= objectList.size())
                            stepsBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Adds the live cooking screen on top of this one, rather than replacing it, so this view
     * stays underneath.
     */
    private void showLiveCookingForRecipe(ParseObject recipeObject) {
        // Get the fragment and start the fragment
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        // New a live cooking fragment
        LiveCookingFragment liveCookingFragment = new LiveCookingFragment();

        // Set the argument for fragment state, remote object, etc.
        Bundle liveCookingFragmentArgument =new Bundle();
        // The recipe itself is passed through, so the next screen works from the same object.
        liveCookingFragmentArgument.putInt("fragmentState",1);
        liveCookingFragmentArgument.putParcelable("object",recipeObject);
        liveCookingFragment.setArguments(liveCookingFragmentArgument);

        // Slide in from the right
        int enterAnimation =  R.anim.enter_from_right;
        int exitAnimation  =  R.anim.exit_to_right;

        // The same enter and exit animations are used for the push and for the pop back.
        fragmentTransaction.setCustomAnimations(enterAnimation,exitAnimation ,enterAnimation,exitAnimation);
        // Tagged with the fragment's class name inside the activity's main frame.
        fragmentTransaction.add(R.id.fragmentFrame, liveCookingFragment ,liveCookingFragment.getClass().getName());

        // Being on the back stack means back removes the live cooking screen and shows this recipe
        // again.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    // Show the list of the clicked tab and hide the other two
    private void toggleVisibility(CustomListView listView1, CustomListView listView2,CustomListView listView3) {
        listView2.setVisibility(View.GONE);
        listView3.setVisibility(View.GONE);
        listView1.setVisibility(View.VISIBLE);

        // The two lists that fill in from background fetches are refreshed when any tab is shown;
        // the duration adapter is notified as each of its rows is appended.
        recipeStepsListAdapter.notifyDataSetChanged();
        recipeIngredientListAdapter.notifyDataSetChanged();
    }

    // Toggle the arrow drawable for different tab layouts
    private void toggleTitleDrawable(TextView title1, TextView title2, TextView title3) {
        // The chosen tab's title gets the down arrow and the other two get the right arrow.
        title1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.spinner_downarrow, 0, 0, 0);
        title2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rightmenu_rightarrow, 0, 0, 0);
        title3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rightmenu_rightarrow, 0, 0, 0);
    }

    // Show the full image of the given file
    public void showFullImage(final ParseFile parseFile){
        // A null file shows nothing, and no dialog appears.
        if(parseFile!=null) {
            progressDialog.show();
            Picasso.with(getContext()).load(parseFile.getUrl()).into(fullImageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The dialog may already have been dismissed, so it is checked before being
                    // closed.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    fullImageView.setVisibility(View.VISIBLE);
                }

                // On failure nothing runs here, so the dialog stays up until the user cancels it.
                // Cancelling it also cancels the request.
                @Override
                public void onError() {
                }
            });
        }
    }

    // Highlight the count and indicator texts of the selected tab
    private void updateSelectionColor(TextView countText, TextView topText, TextView bottomText) {

        // First set all text view to normal color
        ingredientTopText.setTextColor(normalTextColor);
        ingredientBottomText.setTextColor(normalTextColor);
        ingredientCountText.setTextColor(normalTextColor);
        stepsCountText.setTextColor(normalTextColor);
        stepsBottomText.setTextColor(normalTextColor);
        stepsTopText.setTextColor(normalTextColor);
        durationText.setTextColor(normalTextColor);
        durationBottomText.setTextColor(normalTextColor);
        durationTopText.setTextColor(normalTextColor);

        // Change color to green
        countText.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGreen));
        topText.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGreen));
        bottomText.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGreen));
    }
}

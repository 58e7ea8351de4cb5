/*
 * Runs a screen for composing a recipe: name, category, servings, duration, language, description,
 * photos, ingredients and cooking steps, all gathered into one AddRecipeDataModel. The model is
 * loaded from or reset in a draft file when the view is built, filled into the widgets, and
 * changed by dialogs, by child forms opened over the screen in a shared frame, and by camera or
 * gallery results. Text fields are copied back into the model only in updateRecipeModel, which
 * runs before the draft is saved on back or on the left menu, and before publishing. Publishing
 * either appends the recipe to a local list file or hands it to SaveRecipeInParse, whose
 * completion callback resets the draft and opens the saved recipe.
 */
package com.draverio.outdoorchef.fragments.addrecipe;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.addrecipe.AddCookingStepsListAdapter;
import com.draverio.outdoorchef.adapters.addrecipe.AddRecipeImageAdapter;
import com.draverio.outdoorchef.adapters.addrecipe.IngredientListAdapter;
import com.draverio.outdoorchef.datamodel.AddCookingStepDataModel;
import com.draverio.outdoorchef.datamodel.AddIngredientDataModel;
import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.datamodel.MyRecipeDataModelArray;
import com.draverio.outdoorchef.fragments.recipes.RecipeFragment;
import com.draverio.outdoorchef.interfaces.BackButtonHandlerInterface;
import com.draverio.outdoorchef.interfaces.OnBackClickListener;
import com.draverio.outdoorchef.interfaces.OnSaveRecipeToParse;
import com.draverio.outdoorchef.util.FileOperations;
import com.draverio.outdoorchef.util.Helper;
import com.draverio.outdoorchef.util.SaveRecipeInParse;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Owns the working recipe model and keeps it, the list adapters and the image pager in step; the
 * host activity must implement BackButtonHandlerInterface, since onAttach casts it to that type.
 */
public class AddRecipeFragment extends Fragment implements OnBackClickListener, OnSaveRecipeToParse {
    /**
     * Request codes that route permission answers in onRequestPermissionsResult; the second one is
     * used for the camera permission request.
     */
    private final int PERMISSION_REQUEST_CODE_STORAGE = 1324;
    private final int PERMISSION_REQUEST_CODE_WRITE_STORAGE = 1325;
    /**
     * Bitmaps shown in the pager; its size at each add also numbers the saved image file, and the
     * list is handed to SaveRecipeInParse when publishing to a signed-in account.
     */
    List<Bitmap> addedImages = new ArrayList<>();
    private EditText setRecipeName;
    private TextView setRecipeCategoryText;
    private TextView setNoOfServesText;
    private TextView descriptionText;
    private TextView recipeDurationText;
    private TextView recipeLanguageText;
    private AddRecipeDataModel addRecipeDataModel;
    /**
     * Absolute path of the file the camera writes into; set by createImageFile, survives
     * recreation through onSaveInstanceState, and is read and then deleted once the capture is
     * decoded.
     */
    private String mCurrentPhotoPath;
    private IngredientListAdapter ingredientListAdapter;
    private AddCookingStepsListAdapter addCookingStepsListAdapter;
    private ViewPager viewPager;
    private AddRecipeImageAdapter addRecipeImageAdapter;
    /**
     * The option last picked in the photo dialog, kept so a permission answer that arrives later
     * can resume the camera or gallery action the user chose.
     */
    private CharSequence userChoice;
    /**
     * Set only when a cooking step form is opened, so back can ask it to hide its enlarged image
     * instead of closing it.
     */
    private AddCookingStepChildFragment addCookingStepChildFragment;
    /**
     * Set through updateViewingImage; while true, back hides the step image rather than popping
     * the step form.
     */
    private boolean isAddCookingStepImageViewActive = false;
    private BackButtonHandlerInterface backButtonHandlerInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The model must be loaded before any widget is filled from it, and the list adapters must
        // exist before updateUiForRecipeModel pushes ingredients and steps into them at the end of
        // this method.
        View view = inflater.inflate(R.layout.fragment_addrecipe, container, false);
        // Restores the pending camera path so a capture result that arrives after recreation can
        // still find its file.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        // Arguments are required: "edit" true resumes the saved draft, false discards it and
        // starts a blank recipe.
        final boolean isEdit = getArguments().getBoolean("edit");
        Log.e("Edit", "edit " + isEdit);
        loadRecipeModel(isEdit);
        // On a resumed draft, LoadBitmap is already running here and delivers the stored images to
        // this adapter later on the UI thread.
        addRecipeImageAdapter = new AddRecipeImageAdapter(getContext(), addedImages);
        viewPager = (ViewPager) view.findViewById(R.id.addrecipe_viewpager);
        viewPager.setAdapter(addRecipeImageAdapter);
        PageIndicatorView pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.addrecipe_pageindicatorView);
        // Dynamic count lets the dots follow pages added after setup by photo results and the
        // background image load.
        pageIndicatorView.setDynamicCount(true);
        pageIndicatorView.setAnimationType(AnimationType.WORM);
        pageIndicatorView.setViewPager(viewPager);

        ImageView addImage = (ImageView) view.findViewById(R.id.addrecipe_addrecipeImageBtn);
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraOrGalleryIntent();
            }
        });

        setRecipeName = (EditText) view.findViewById(R.id.addrecipe_setRecipeName);
        setRecipeName.setText(addRecipeDataModel.getRecipeName());
        setRecipeCategoryText = (TextView) view.findViewById(R.id.addrecipe_recepeCategoryText);
        setRecipeCategoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOnClickForSelectCategory();
            }
        });
        setNoOfServesText = (TextView) view.findViewById(R.id.addrecipe_NoOfServesText);
        setNoOfServesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOnClickForSelectNoOfServes();
            }
        });

        descriptionText = (TextView) view.findViewById(R.id.addrecipe_descriptionText);
        descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDescriptionChildFragment();
            }
        });

        recipeLanguageText = (TextView) view.findViewById(R.id.addrecipe_languageText);
        // Language is the only field written into the model directly by its dialog, so no
        // placeholder check is needed when it is shown here.
        recipeLanguageText.setText(addRecipeDataModel.getLanguageString());
        recipeLanguageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLanguageFilter();
            }
        });

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.addrecipe_scrollView);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        //top menu
        View leftMenu = view.findViewById(R.id.addrecipe_leftmenu);
        leftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the draft, reading the current screen fields, before leaving, so the next
                // editing session with "edit" true can resume it.
                saveRecipeModel(true);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        View rightMenu = view.findViewById(R.id.addrecipe_rightmenu);
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAsMyRecipe();
            }
        });

        recipeDurationText = (TextView) view.findViewById(R.id.addrecipe_setRecipeDurationText);
        recipeDurationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRecipeDuration();
            }
        });

        final ListView ingredientList = (ListView) view.findViewById(R.id.addrecipe_addIngredientList);
        // Both lists start hidden; each adapter receives its ListView and this fragment along with
        // an empty list, and the saved rows are added later through updateUiForRecipeModel.
        ingredientList.setVisibility(View.GONE);
        ingredientListAdapter = new IngredientListAdapter(getContext(), new ArrayList<AddIngredientDataModel>(), ingredientList, this);
        ingredientList.setAdapter(ingredientListAdapter);
        ingredientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row reopens the ingredient form in edit mode with that row's values
                // and position.
                AddIngredientDataModel addIngredientDataModel = (AddIngredientDataModel) adapterView.getItemAtPosition(i);
                showAddIngredientChildFragment(addIngredientDataModel, i);
            }
        });

        TextView addIngredientButton = (TextView) view.findViewById(R.id.addrecipe_addIngredientText);
        addIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddIngredientChildFragment();
            }
        });

        final ListView cookingStepList = (ListView) view.findViewById(R.id.addrecipe_addCookingStepList);
        cookingStepList.setVisibility(View.GONE);
        addCookingStepsListAdapter = new AddCookingStepsListAdapter(getContext(), new ArrayList<AddCookingStepDataModel>(), cookingStepList, this);
        cookingStepList.setAdapter(addCookingStepsListAdapter);
        cookingStepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a step row reopens the step form in edit mode, passing the step's stored
                // values and its position.
                AddCookingStepDataModel addCookingStepDataModel = (AddCookingStepDataModel) adapterView.getItemAtPosition(i);
                showAddCookingStepChildFragment(addCookingStepDataModel, i);
            }
        });

        TextView addCookingSteps = (TextView) view.findViewById(R.id.addrecipe_addCookingStepText);
        addCookingSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddCookingStepChildFragment();
            }
        });

        // Fills widgets and both adapters from the model; the name field is set a second time here
        // along with the other fields.
        updateUiForRecipeModel();


        return view;
    }

    /**
     * Keeps the camera photo's path for a result that reaches this fragment after the activity was
     * recreated while the camera was open.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Registers for back presses from the host; the registration is undone in onDetach, so the
     * handler never keeps a detached fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        backButtonHandlerInterface = (BackButtonHandlerInterface) getActivity();
        backButtonHandlerInterface.addBackClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        backButtonHandlerInterface.removeBackClickListener(this);
        backButtonHandlerInterface = null;
    }

    /**
     * When the fragment is on screen and becomes hidden from the user, one back stack entry is
     * popped, closing the topmost screen or child form.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            if (!isVisibleToUser) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public boolean onBackClick() {
        // This editor is itself on the back stack, so a child form is open only while its
        // container holds one. Back then closes it and is reported as handled.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.addrecipe_childFragmentFrame) != null) {
            // While the step form is showing its image, back only hides the image and the form
            // stays open; otherwise the form is popped and its reference dropped.
            if (!isAddCookingStepImageViewActive) {
                addCookingStepChildFragment = null;
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                if (addCookingStepChildFragment != null) {
                    addCookingStepChildFragment.hideImage();
                }
            }
            return true;
        } else {
            // Nothing is open over the editor, so the draft is saved and false lets the host
            // continue its normal back handling.
            saveRecipeModel(true);
            return false;
        }
    }

    /**
     * Shows a single-choice list of languages built from the languages array without its first
     * entry; with five entries, the dialog lists entries one to four.
     */
    private void showLanguageFilter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.selectLanguage));
        String languages[] = getResources().getStringArray(R.array.languages);
        final String[] items = new String[languages.length - 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = languages[i + 1];
        }
        // The current language is pre-checked by exact string match; when it is not found, indexOf
        // gives -1 and no item is checked.
        builder.setSingleChoiceItems(items, Arrays.asList(items).indexOf(addRecipeDataModel.getLanguageString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A tap updates the model and the label at once; OK only closes the dialog, and
                // dismissing it some other way keeps the last tap.
                addRecipeDataModel.setLanguageString(items[i]);
                recipeLanguageText.setText(items[i]);
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Refreshes the duration label from the model's stored duration string.
     */
    public void setRecipeDurationString() {
        recipeDurationText.setText(addRecipeDataModel.getDurationString());
    }

    /**
     * Opens a blank step form in the shared child frame on the activity's back stack, so back or
     * popBackStack closes it; the adapter's current count goes in as "count", which is the index
     * the new step will take.
     */
    private void showAddCookingStepChildFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        addCookingStepChildFragment = new AddCookingStepChildFragment();
        addCookingStepChildFragment.setTargetFragment(this, 1023);
        Bundle bundle = new Bundle();
        bundle.putInt("count", addCookingStepsListAdapter.getCount());
        bundle.putBoolean("edit", false);
        bundle.putInt("recipeDuration", addRecipeDataModel.getDuration());
        // getStepDurationArray may raise the recipe duration to the sum of step durations, so it
        // must run before "recipeDuration" would be read; here it runs after, so the form gets the
        // value held before any such raise.
        bundle.putIntArray("stepsDuration", getStepDurationArray());
        addCookingStepChildFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.addrecipe_childFragmentFrame, addCookingStepChildFragment, addCookingStepChildFragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens a blank ingredient form over the editor; "count" is the adapter's row count, the
     * position a new ingredient will occupy.
     */
    private void showAddIngredientChildFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        AddIngredientChildFragment addIngredientChildFragment = new AddIngredientChildFragment();
        addIngredientChildFragment.setTargetFragment(this, 1023);
        Bundle bundle = new Bundle();
        bundle.putInt("count", ingredientListAdapter.getCount());
        addIngredientChildFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.addrecipe_childFragmentFrame, addIngredientChildFragment, addIngredientChildFragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens the step form in edit mode, copying every stored property of the step into the
     * arguments together with its list position, so the form can send the change back to the same
     * index.
     */
    private void showAddCookingStepChildFragment(AddCookingStepDataModel addCookingStepDataModel, int position) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        addCookingStepChildFragment = new AddCookingStepChildFragment();
        addCookingStepChildFragment.setTargetFragment(this, 1023);
        Bundle bundle = new Bundle();
        bundle.putInt("count", position);
        bundle.putString("description", addCookingStepDataModel.getDescription());
        bundle.putString("imagePath", addCookingStepDataModel.getImagePath());
        bundle.putBoolean("hasImage", addCookingStepDataModel.getHasImage());
        bundle.putString("audioPath", addCookingStepDataModel.getAudioPath());
        bundle.putBoolean("hasAudio", addCookingStepDataModel.getHasAudio());
        bundle.putInt("duration", addCookingStepDataModel.getDuration());
        bundle.putBoolean("alarm1", addCookingStepDataModel.getProbe1AlarmOn());
        bundle.putBoolean("alarm2", addCookingStepDataModel.getProbe2AlarmOn());
        bundle.putFloat("probe1Value", addCookingStepDataModel.getProbe1Value());
        bundle.putFloat("probe2Value", addCookingStepDataModel.getProbe2Value());
        bundle.putBoolean("edit", true);
        // Here the step durations are computed before "recipeDuration" is read, so the form sees a
        // recipe duration already raised to at least the total of the steps.
        bundle.putIntArray("stepsDuration", getStepDurationArray());
        bundle.putInt("recipeDuration", addRecipeDataModel.getDuration());
        addCookingStepChildFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.addrecipe_childFragmentFrame, addCookingStepChildFragment, addCookingStepChildFragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Opens the ingredient form in edit mode, passing the stored name, measurement type, unit,
     * value and image path along with the row position.
     */
    private void showAddIngredientChildFragment(AddIngredientDataModel addIngredientDataModel, int position) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        AddIngredientChildFragment addIngredientChildFragment = new AddIngredientChildFragment();
        addIngredientChildFragment.setTargetFragment(this, 1023);
        Bundle bundle = new Bundle();
        bundle.putInt("count", position);
        bundle.putString("name", addIngredientDataModel.getIngredientName());
        bundle.putString("type", addIngredientDataModel.getMeasuremntTypeString());
        bundle.putString("unit", addIngredientDataModel.getMeasurementUnit());
        bundle.putString("value", addIngredientDataModel.getMeasurementValue());
        bundle.putString("path", addIngredientDataModel.getIngredientImagePath());
        bundle.putBoolean("edit", true);
        addIngredientChildFragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.addrecipe_childFragmentFrame, addIngredientChildFragment, addIngredientChildFragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Returns each step's duration in list order and, as a side effect, raises the recipe duration
     * to the total when it is shorter: steps of 10 and 20 with a recipe of 25 set the recipe to 30
     * and return {10, 20}.
     */
    private int[] getStepDurationArray() {
        List<AddCookingStepDataModel> addCookingStepDataModelList = addRecipeDataModel.getAddCookingStepDataModels();
        int[] duration = new int[addCookingStepDataModelList.size()];
        int index = 0;
        int totalStepsDuration = 0;
        for (AddCookingStepDataModel addCookingStepDataModel : addCookingStepDataModelList) {
            duration[index] = addCookingStepDataModel.getDuration();
            totalStepsDuration += addCookingStepDataModel.getDuration();
            index++;
        }
        if (addRecipeDataModel.getDuration() < totalStepsDuration) {
            addRecipeDataModel.setDuration(totalStepsDuration, getContext());
        }
        return duration;
    }

    /**
     * Opens two pickers seeded from the current label text and, on the button, writes the chosen
     * hour and minute labels to the label and the model.
     */
    private void setRecipeDuration() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle(getString(R.string.selectDuration));
        dialog.setContentView(R.layout.dialog_with_two_numberpickers);
        String recipeDuration = recipeDurationText.getText().toString();

        // The label is split on spaces: its first token is looked up among the hour labels; with
        // three or more tokens the second and third, joined by a space, are looked up among minute
        // labels; with exactly two tokens ending in "min", the whole text is a minute label.
        String[] split = recipeDuration.split(" ");
        final NumberPicker hourPicker = (NumberPicker) dialog.findViewById(R.id.addrecipe_hourPicker);
        final String[] hours = getResources().getStringArray(R.array.hours);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hours.length - 1);
        hourPicker.setDisplayedValues(hours);
        hourPicker.setWrapSelectorWheel(false);
        // An unmatched token gives an index of -1 here.
        int indexOfHours = Arrays.asList(hours).indexOf(split[0]);
        hourPicker.setValue(indexOfHours);
        final NumberPicker minutesPicker = (NumberPicker) dialog.findViewById(R.id.addrecipe_minutePicker);
        final String[] minutes = getResources().getStringArray(R.array.minutes);
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(minutes.length - 1);
        minutesPicker.setDisplayedValues(minutes);
        minutesPicker.setWrapSelectorWheel(false);
        if (split.length > 2) {
            String userInputMinute = split[1] + " " + split[2];
            int indexOfMinute = Arrays.asList(minutes).indexOf(userInputMinute);
            minutesPicker.setValue(indexOfMinute);
        } else if (split.length == 2 && split[1].toLowerCase().equals("min")) {
            String userInputMinute = split[0] + " " + split[1];
            int indexOfMinute = Arrays.asList(minutes).indexOf(userInputMinute);
            minutesPicker.setValue(indexOfMinute);
        }

        Button button = (Button) dialog.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 in either picker stands for no choice. Hour index 2 with minute 0 gives
                // just the third hour label; hour 0 with minute 3 gives just the fourth minute
                // label; both at 0 leave the placeholder text.
                String recipeDuration = getString(R.string.setRecipeDuration);
                if (hourPicker.getValue() != 0) {
                    recipeDuration = hours[hourPicker.getValue()];
                }
                if (!recipeDuration.equals(getString(R.string.setRecipeDuration))) {
                    if (minutesPicker.getValue() != 0) {
                        recipeDuration = recipeDuration + " " + minutes[minutesPicker.getValue()];
                    }
                } else {
                    if (minutesPicker.getValue() != 0) {
                        recipeDuration = minutes[minutesPicker.getValue()];
                    }
                }
                recipeDurationText.setText(recipeDuration);
                // The model receives the text as shown, including the placeholder when nothing was
                // picked.
                addRecipeDataModel.setDurationString(recipeDuration);
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Opens the description form, passing the current text only when it differs from the
     * placeholder, so the form starts empty for a new recipe.
     */
    private void showDescriptionChildFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        DescriptionChildFragment descriptionChildFragment = new DescriptionChildFragment();
        Bundle bundle = new Bundle();
        if (!descriptionText.getText().toString().equals(getString(R.string.description))) {
            bundle.putString("description", descriptionText.getText().toString());
        }
        descriptionChildFragment.setArguments(bundle);
        descriptionChildFragment.setTargetFragment(this, 1242);
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.addrecipe_childFragmentFrame, descriptionChildFragment, descriptionChildFragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The chosen category only changes the label; updateRecipeModel copies it into the model, and
     * skips it while it still equals the placeholder.
     */
    private void setOnClickForSelectCategory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.setRecipeCategory).toUpperCase(Locale.getDefault()));
        final String items[] = getResources().getStringArray(R.array.recipeCategory);
        // Pre-checks the current label by exact match against the category list; the placeholder
        // text matches nothing and leaves every item unchecked.
        builder.setSingleChoiceItems(items, Arrays.asList(items).indexOf(setRecipeCategoryText.getText().toString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setRecipeCategoryText.setText(items[i]);

            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers counts 1 to 100; item i shows the number i + 1.
     */
    private void setOnClickForSelectNoOfServes() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.howManyPeopleToserve).toUpperCase(Locale.getDefault()));
        final String items[] = new String[100];
        for (int i = 0; i < 100; i++) {
            items[i] = String.valueOf(i + 1);
        }
        int indexOfNumber = -1;
        String servesTextInUi = setNoOfServesText.getText().toString();

        // Takes the text before the first space as the current count, so "4 SERVINGS" yields "4"
        // and pre-checks index 3.
        if (!servesTextInUi.equals("")) {
            int indexOfWhiteSpace = servesTextInUi.indexOf(" ");
            String numberString = servesTextInUi.substring(0, indexOfWhiteSpace);
            indexOfNumber = Arrays.asList(items).indexOf(numberString);
        }
        builder.setSingleChoiceItems(items, indexOfNumber, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String servesText;
                // Index 0 is one person, so the singular serving word is used; every other index
                // uses the plural.
                if (i == 0) {
                    servesText = items[i] + " " + getString(R.string.serving).toUpperCase(Locale.getDefault());
                } else {
                    servesText = items[i] + " " + getString(R.string.servings).toUpperCase(Locale.getDefault());
                }
                setNoOfServesText.setText(servesText);
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Adds one to the model's duration and returns the value the model holds afterwards, as read
     * back through its getter, rather than the local sum.
     */
    public int increaseRecipeDuration() {
        int duration = addRecipeDataModel.getDuration();
        duration = duration + 1;
        addRecipeDataModel.setDuration(duration, getContext());
        return addRecipeDataModel.getDuration();
    }

    /**
     * Offers camera, gallery or cancel; the chosen label is compared by string equality, and a
     * missing permission defers the action to onRequestPermissionsResult.
     */
    private void showCameraOrGalleryIntent() {
        final CharSequence[] items = {
                getActivity().getResources().getString(R.string.takeCameraPic),
                getActivity().getResources().getString(R.string.takelibrarypic),
                getActivity().getResources().getString(R.string.cancel)
        };

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.replaceProfilePicture));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                userChoice = items[which];

                if (userChoice.equals(items[0])) {
                    if (checkPermissionForWriteStorage()) {
                        showCameraIntent();
                    }
                } else if (userChoice.equals(items[1])) {
                    if (checkPermissionForStorage()) {
                        showGalleryIntent();
                    }
                } else {
                    //dismiss the dialog
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

    /**
     * Below Android 6.0 permissions are granted at install time, so it returns true; on newer
     * versions a missing read permission starts a request and returns false.
     */
    private boolean checkPermissionForStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_STORAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the camera permission in the same way, requesting it with the second request code
     * when it is missing.
     */
    private boolean checkPermissionForWriteStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_WRITE_STORAGE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_STORAGE:
                // grantResults can be empty when the request is interrupted; the pending action
                // resumes only if the stored choice still names the gallery.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoice.equals(getActivity().getResources().getString(R.string.takelibrarypic))) {
                        showGalleryIntent();
                    }
                } else {
                    Toast.makeText(getActivity(), "Storage permission is required for this feature...", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_CODE_WRITE_STORAGE:
                // After a camera grant, the capture starts only when the stored choice is the
                // camera option.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (userChoice.equals(getActivity().getResources().getString(R.string.takeCameraPic))) {
                        showCameraIntent();
                    }
                } else {
                    Toast.makeText(getActivity(), "Camera permission is required for this feature...", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Does nothing when no app can handle the capture intent or the target file cannot be created;
     * otherwise the camera writes straight into that file through a content URI, and its result
     * arrives with code 10000.
     */
    private void showCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for this app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "com.draverio.outdoorchef.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 10000);
            }
        }
    }

    /**
     * File.createTempFile adds random characters after the prefix, giving names such as
     * "JPEG_<stamp>_<random>.jpg" in the app's external pictures folder, and records the path for
     * the later decode.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("Filepath", mCurrentPhotoPath);
        return image;
    }

    /**
     * Lets the user pick any image through a chooser; the result comes back with code 10001.
     */
    private void showGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; camera results are decoded on a background
        // thread, gallery results inline.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10000) {
                new LoadBitmapFromCapturedImage().execute();
            } else if (requestCode == 10001) {
                onSelectFromGalleryResult(data);
            }
        }
    }

    /**
     * A null intent means nothing to decode; a decode that returns null adds no image, and an
     * IOException is only logged.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            Bitmap bm = null;
            try {
                // Gallery images are downsampled like camera captures, as a full-size picture can
                // run out of memory.
                bm = Helper.decodeSampledBitmap(getActivity().getContentResolver(), data.getData(), 300, 300);
                if (bm != null) updateCapturedImage(bm);
            } catch (IOException e) {
                Log.e("Grillville", e.getMessage());
            }
        }
    }

    /**
     * Adds the image to the list and pager, saves it under addedRecipeDir and records only the
     * file name in the model, then shows the new last page.
     */
    private void updateCapturedImage(Bitmap bitmap) {
        if (bitmap != null) {
            addedImages.add(bitmap);
            addRecipeImageAdapter.addImage(bitmap);
            // The name comes from the list size after the add, so the first image becomes
            // recipeImage_1.png and the third recipeImage_3.png.
            String fileName = "recipeImage_" + addedImages.size() + ".png";
            FileOperations fileOperations = new FileOperations(getContext());
            fileOperations.setFileName(fileName).setDirectoryName("addedRecipeDir").saveBitmap(bitmap);
            addRecipeDataModel.addNewImagePath(fileName);
            viewPager.setCurrentItem(addRecipeImageAdapter.getCount() - 1);
        }
    }


    /**
     * Replaces the description label text; the model takes it over in updateRecipeModel unless it
     * equals the placeholder.
     */
    public void setDescriptionText(String text) {
        descriptionText.setText(text);
    }

    /**
     * Keeps the model and the adapter in step: a new ingredient is appended to both, an edited one
     * replaces the entry at the same position in both.
     */
    public void setIngredient(AddIngredientDataModel addIngredientDataModel, boolean isEdit, int position) {
        if (!isEdit) {
            addRecipeDataModel.addNewIngredient(addIngredientDataModel);
            ingredientListAdapter.addIngredient(addIngredientDataModel);
        } else {
            addRecipeDataModel.updateIngredient(addIngredientDataModel, position);
            ingredientListAdapter.updateIngredient(addIngredientDataModel, position);
        }
    }

    /**
     * Removes the entry from the model list only; the adapter row is handled separately through
     * removeIngredientFromEditing.
     */
    public void removeIngredient(int position) {
        addRecipeDataModel.getAddIngredientDataModels().remove(position);
    }

    public void removeIngredientFromEditing(int position) {
        ingredientListAdapter.deleteIngredient(position, false);
    }

    /**
     * Removes the step from the model list only, mirroring removeIngredient.
     */
    public void removeCookingStep(int position) {
        addRecipeDataModel.getAddCookingStepDataModels().remove(position);
    }

    public void removeCookingStepFromEditing(int position) {
        addCookingStepsListAdapter.deleteCookingStep(position, false);
    }

    /**
     * Appends or replaces a step in the model and the adapter together, so list positions in both
     * continue to match.
     */
    public void setCookingStep(AddCookingStepDataModel addCookingStepDataModel, boolean isEdit, int position) {
        if (!isEdit) {
            addRecipeDataModel.addNewCookingStep(addCookingStepDataModel);
            addCookingStepsListAdapter.addCookingStep(addCookingStepDataModel);
        } else {
            addRecipeDataModel.updateCookingStep(addCookingStepDataModel, position);
            addCookingStepsListAdapter.updateCookingStep(addCookingStepDataModel, position);
        }
    }

    /**
     * With isUpdate true the screen fields are copied in first; false writes the model exactly as
     * held, which the publish paths use to store a fresh blank draft.
     */
    private void saveRecipeModel(boolean isUpdate) {
        if (isUpdate) {
            updateRecipeModel();
        }
        FileOperations fileOperations = new FileOperations(getContext());
        fileOperations.setDirectoryName("addedRecipeDir").setFileName("addedRecipe").saveRecipeModel(addRecipeDataModel);
    }

    private void saveAsMyRecipe() {
        //add recipe to myRecipe list file
        updateRecipeModel();

        // Without a signed-in user, a recipe equal to a fresh blank model is not stored and the
        // screen stays open.
        if (ParseUser.getCurrentUser() == null) {
            if (!addRecipeDataModel.isEquals(new AddRecipeDataModel(getString(R.string.setRecipeDuration)))) {
                FileOperations fileOperations = new FileOperations(getContext());
                // Reads the stored list of own recipes, appends this one and writes the list back
                // to the same file.
                MyRecipeDataModelArray myRecipeDataModelArray = fileOperations.setDirectoryName("myRecipeDir").setFileName("myRecipeFile").readMyRecipes();
                myRecipeDataModelArray.addRecipe(addRecipeDataModel);
                fileOperations = new FileOperations(getContext());
                fileOperations.setDirectoryName("myRecipeDir").setFileName("myRecipeFile").saveMyRecipes(myRecipeDataModelArray);

                //erase addrecipeDataModel
                addRecipeDataModel = new AddRecipeDataModel(getString(R.string.setRecipeDuration));
                // The draft file is overwritten with a blank model so the next edit session does
                // not resume the recipe just stored.
                saveRecipeModel(false);
                int id = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
                // Popping up to and including the first entry clears the whole back stack.
                getActivity().getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            // For a signed-in user, saving goes to the server with the bitmaps, and this fragment
            // receives the result in onSaveRecipeToParseCompleted.
            new SaveRecipeInParse(getContext(), addRecipeDataModel, addedImages, this)
                    .saveToParse();
        }

    }

    /**
     * Called once the server save finishes: clears the draft, closes the editor and opens the
     * saved recipe, passing the returned object as the parcelable "obj".
     */
    @Override
    public void onSaveRecipeToParseCompleted(ParseObject parseObject) {
        //erase addrecipeDataModel
        addRecipeDataModel = new AddRecipeDataModel(getString(R.string.setRecipeDuration));
        saveRecipeModel(false);
        //pop the addrecipe fragment
        getActivity().getSupportFragmentManager().popBackStack();

        //re entry to recipefragment
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        RecipeFragment recipeFragment = new RecipeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("obj", parseObject);
        recipeFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fragmentFrame, recipeFragment, recipeFragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void updateRecipeModel() {
        // The name is always copied; other fields are copied only when they differ from their
        // placeholder, so a placeholder text is never stored as a value.
        addRecipeDataModel.setRecipeName(setRecipeName.getText().toString());
        if (!descriptionText.getText().toString().equals(getString(R.string.description))) {
            addRecipeDataModel.setDescription(descriptionText.getText().toString());
        }
        if (!setRecipeCategoryText.getText().toString().equals(getString(R.string.setRecipeCategory))) {
            addRecipeDataModel.setRecipeCategory(setRecipeCategoryText.getText().toString());
        }
        if (!setNoOfServesText.getText().toString().equals(getString(R.string.howManyPeopleToserve))) {
            addRecipeDataModel.setNumberOfServings(setNoOfServesText.getText().toString());
        }
        if (!recipeDurationText.getText().toString().equals(getString(R.string.setRecipeDuration))) {
            addRecipeDataModel.setDurationString(recipeDurationText.getText().toString());
        }

    }

    /**
     * Reverse of updateRecipeModel: an empty model value shows its placeholder. The getters must
     * not return null, since equals is called on each result.
     */
    private void updateUiForRecipeModel() {
        setRecipeName.setText(addRecipeDataModel.getRecipeName());
        String description = addRecipeDataModel.getDescription();
        descriptionText.setText(description.equals("") ? getString(R.string.description) : addRecipeDataModel.getDescription());
        String noOfServes = addRecipeDataModel.getNumberOfServings();
        setNoOfServesText.setText(noOfServes.equals("") ? getString(R.string.howManyPeopleToserve) : addRecipeDataModel.getNumberOfServings());

        String category = addRecipeDataModel.getRecipeCategory();
        setRecipeCategoryText.setText(category.equals("") ? getString(R.string.setRecipeCategory) : addRecipeDataModel.getRecipeCategory());

        String duration = addRecipeDataModel.getDurationString();
        recipeDurationText.setText(duration.equals("") ? getString(R.string.setRecipeDuration) : addRecipeDataModel.getDurationString());

        // Both adapters start empty in onCreateView, so this loop fills them once from the loaded
        // model.
        for (AddIngredientDataModel addIngredientDataModel : addRecipeDataModel.getAddIngredientDataModels()) {
            ingredientListAdapter.addIngredient(addIngredientDataModel);
        }

        for (AddCookingStepDataModel addCookingStepDataModel : addRecipeDataModel.getAddCookingStepDataModels()) {
            addCookingStepsListAdapter.addCookingStep(addCookingStepDataModel);
        }
    }

    /**
     * With edit true, the draft is read back and its stored images start loading in the
     * background; otherwise the draft file is deleted and a blank model is created, passing the
     * placeholder duration text.
     */
    private void loadRecipeModel(boolean isEdit) {
        if (isEdit) {
            FileOperations fileOperations = new FileOperations(getContext());
            addRecipeDataModel = fileOperations.setDirectoryName("addedRecipeDir").setFileName("addedRecipe").readRecipeModel(getString(R.string.setRecipeDuration));
            loadBitmaps();
        } else {
            FileOperations fileOperations = new FileOperations(getContext());
            fileOperations.setDirectoryName("addedRecipeDir").setFileName("addedRecipe").deleteFile();
            addRecipeDataModel = new AddRecipeDataModel(getString(R.string.setRecipeDuration));
        }

    }

    private void loadBitmaps() {
        List<String> fileNamesList = addRecipeDataModel.getRecipeImagesPath();
        new LoadBitmap().execute(fileNamesList);
    }

    /**
     * Called with true while the step form shows its image enlarged and false when it hides it;
     * onBackClick reads the flag.
     */
    public void updateViewingImage(boolean isAddCookingStepImageViewActive) {
        this.isAddCookingStepImageViewActive = isAddCookingStepImageViewActive;
    }

    /**
     * Loads the saved image files named in the model on a background thread, in model order, and
     * hands them to the pager.
     */
    private class LoadBitmap extends AsyncTask<List<String>, Void, Void> {
        List<Bitmap> bitmaps;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the list exists before
            // doInBackground fills it.
            bitmaps = new ArrayList<>();
        }

        @Override
        @SafeVarargs
        protected final Void doInBackground(List<String>... lists) {
            for (String fileName : lists[0]) {
                FileOperations fileOperations = new FileOperations(getContext());
                Bitmap b = fileOperations.setFileName(fileName).setDirectoryName("addedRecipeDir").load();
                bitmaps.add(b);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread: the loaded list replaces addedImages, so later captures
            // number their files after the loaded ones.
            addedImages = bitmaps;
            addRecipeImageAdapter.addImage(addedImages);
        }
    }

    /**
     * Decodes the captured photo scaled down toward 300 pixels on a background thread, and always
     * deletes the camera file afterwards.
     */
    private class LoadBitmapFromCapturedImage extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bm;

            try {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // A first pass with inJustDecodeBounds reads only the width and height, without
                // allocating pixels.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;
                // A 4000 by 3000 photo gives min(13, 10) = 10; the decoder rounds a sample size
                // down to a power of two, so it uses 8 and yields 500 by 375. A photo under 300
                // pixels on a side gives 0, which the decoder treats as 1.
                int scaleFactor = Math.min(photoW / 300, photoH / 300);
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;

                bm = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);


            } catch (Exception e) {
                e.getMessage();
                // Any failure yields null; updateCapturedImage then adds nothing, and the
                // temporary file is still deleted.
                return null;
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Adds the image, which also saves its own copy under addedRecipeDir, before the
            // camera's file is deleted.
            updateCapturedImage(bitmap);
            //delete file
            File file = new File(mCurrentPhotoPath);
            file.delete();
        }
    }
}

/*
 * Hosts the app's main menu, wiring the menu rows and the profile picture to one click handler
 * that highlights the chosen row and pushes the matching screen onto the fragment frame. The
 * profile area shows the signed-in user's stored name and photo, and fetches the photo from Parse
 * only when none is cached yet. When nobody is signed in, it falls back to a placeholder. It also
 * compares the recipe draft saved on disk with a freshly built empty draft. A difference shows the
 * alert icon and sets the flag that makes the add-recipe entry ask whether to continue or start
 * over.
 */
package com.draverio.outdoorchef.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.fragments.account.AccountFragment;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;
import com.draverio.outdoorchef.fragments.barbecueculture.BarbecueCultureFragment;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.draverio.outdoorchef.fragments.login.LoginFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryFragment;
import com.draverio.outdoorchef.fragments.rightmenu.SettingsFragment;
import com.draverio.outdoorchef.fragments.store.StoreFragment;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.FileOperations;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {

    private View recipeMainLayout, addRecipeLayout, storeLayout, settingsLayout,
            alertIcon, recipeLayout, getStartedLayout, getStartedDivider, recipesDivider, barbecueCultureDivider, storeDivider, barbecueCultureLayout;
    private CircleImageView profileImage;
    private TextView profileName;
    /**
     * Set by onFragmentVisible when the saved draft differs from an empty one, and read by
     * showDialogForAddRecipe to decide whether to ask before opening the add-recipe screen; the
     * start new choice clears it.
     */
    private boolean isRecipeIncomplete = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.fragment_main, container, false);

        initializeUI(mainLayout);

        return mainLayout;
    }

    @Override
    public void onClick(View view) {
        // Each recognised row first calls updateViews so the menu marks the active item, then
        // opens its screen; the profile image only opens a screen, choosing login or account by
        // whether a Parse user is signed in. Clicks from views with no case here reach default and
        // do nothing.
        switch (view.getId()) {
            case R.id.mainfragment_recipesLayout:
                updateViews(recipeMainLayout, new View[]{getStartedDivider, recipesDivider});
                showFragment(new RecipeCategoryFragment(), new Bundle());
                break;

            case R.id.mainfragment_storeLayout:
                updateViews(storeLayout, new View[]{barbecueCultureDivider, storeDivider});
                showFragment(new StoreFragment(), new Bundle());
                break;
            case R.id.mainfragment_settings:
                updateViews(settingsLayout, new View[]{storeDivider});
                showFragment(new SettingsFragment(), new Bundle());
                break;
            case R.id.mainfragment_profileImage:

                if (ParseUser.getCurrentUser() == null) {
                    showFragment(new LoginFragment(), new Bundle());
                } else {
                    showFragment(new AccountFragment(), new Bundle());
                }

                break;
            // Highlights the same recipes row and hides the same dividers as the recipes entry,
            // but goes through the draft check instead of opening a screen directly.
            case R.id.mainfragment_addRecipe:
                updateViews(recipeMainLayout, new View[]{getStartedDivider, recipesDivider});
                showDialogForAddRecipe();
                break;

            case R.id.mainfragment_getStartedLayout:
                updateViews(getStartedLayout, new View[]{getStartedDivider});
                Bundle bundle = new Bundle();
                // The live cooking screen receives fragmentState in its arguments, and this entry
                // passes 0.
                bundle.putInt("fragmentState", 0);
                showFragment(new LiveCookingFragment(), bundle);
                break;

            case R.id.mainfragment_barbecueCultureLayout:
                updateViews(barbecueCultureLayout, new View[]{recipesDivider, barbecueCultureDivider});
                showFragment(new BarbecueCultureFragment(), new Bundle());
                break;
            default:
                break;
        }
    }

    /**
     * Must run before any click or updateViews call, because both rely on the view fields filled
     * here; it ends with onFragmentVisible so the profile and draft alert are correct on first
     * display.
     */
    private void initializeUI(View mainLayout) {
        profileImage = (CircleImageView) mainLayout.findViewById(R.id.mainfragment_profileImage);
        profileName = (TextView) mainLayout.findViewById(R.id.mainfragment_profileName);

        recipeMainLayout = mainLayout.findViewById(R.id.mainfragment_mainRecipeLayout);
        recipeLayout = mainLayout.findViewById(R.id.mainfragment_recipesLayout);
        addRecipeLayout = mainLayout.findViewById(R.id.mainfragment_addRecipe);
        getStartedLayout = mainLayout.findViewById(R.id.mainfragment_getStartedLayout);
        barbecueCultureLayout = mainLayout.findViewById(R.id.mainfragment_barbecueCultureLayout);
        storeLayout = mainLayout.findViewById(R.id.mainfragment_storeLayout);
        settingsLayout = mainLayout.findViewById(R.id.mainfragment_settings);
        getStartedDivider = mainLayout.findViewById(R.id.view1);
        recipesDivider = mainLayout.findViewById(R.id.view2);
        barbecueCultureDivider = mainLayout.findViewById(R.id.view3);
        storeDivider = mainLayout.findViewById(R.id.view4);

        alertIcon = mainLayout.findViewById(R.id.mainfragment_recipeAlertIconImage);

        profileImage.setOnClickListener(this);
        profileName.setOnClickListener(this);
        recipeMainLayout.setOnClickListener(this);
        recipeLayout.setOnClickListener(this);
        addRecipeLayout.setOnClickListener(this);
        getStartedLayout.setOnClickListener(this);
        barbecueCultureLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);

        alertIcon.setVisibility(View.INVISIBLE);
        onFragmentVisible();
    }

    /**
     * Adds rather than replaces, so the menu stays underneath, and the back stack entry lets Back
     * pop the new screen with the exit animation. The fragment's class name serves as its tag, and
     * arguments are attached before the transaction commits.
     */
    private void showFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Resets every divider to visible and every row background to transparent, then greys the
     * selected row and hides only the listed dividers, so the previous selection never lingers.
     * For example, choosing the store leaves the getStarted and recipes dividers visible, hides
     * the barbecue culture and store dividers, and paints only storeLayout grey.
     */
    private void updateViews(View view, View[] views) {
        getStartedDivider.setVisibility(View.VISIBLE);
        recipesDivider.setVisibility(View.VISIBLE);
        barbecueCultureDivider.setVisibility(View.VISIBLE);
        storeDivider.setVisibility(View.VISIBLE);

        recipeMainLayout.setBackgroundColor(Color.TRANSPARENT);
        getStartedLayout.setBackgroundColor(Color.TRANSPARENT);
        barbecueCultureLayout.setBackgroundColor(Color.TRANSPARENT);
        storeLayout.setBackgroundColor(Color.TRANSPARENT);
        settingsLayout.setBackgroundColor(Color.TRANSPARENT);

        view.setBackgroundColor(Color.rgb(199, 199, 199));

        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Public, so callers outside this class can refresh the header and alert; it needs an attached
     * activity because it reads resources and shared preferences.
     */
    public void onFragmentVisible() {

        final String myAccount = getActivity().getResources().getString(R.string.myAccount);
        // A bitmap cached in Constants from an earlier fetch is shown at once, with no network
        // call.
        if (Constants.profileImage != null) {
            profileImage.setImageBitmap(Constants.profileImage);
        }
        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userNames", Context.MODE_PRIVATE);
            // Display names are stored per email in the userNames preferences, and a user with no
            // stored name sees the localized My Account text instead.
            final String firstName = sharedPreferences.getString(currentUser.getEmail(), myAccount);
            profileName.setText(firstName);

            // Only when nothing is cached is the user record looked up by email. The first match's
            // photo file is then downloaded, decoded, shown and cached, so later calls skip this
            // query. A query error or a missing photo leaves the current image in place.
            if (Constants.profileImage == null) {
                ParseQuery<ParseUser> query = ParseUser.getQuery();
                String username = currentUser.getEmail();
                query.whereEqualTo("email", username);
                query.findInBackground(new FindCallback<ParseUser>() {
                    @Override
                    public void done(List<ParseUser> objects, ParseException e) {
                        if (e != null) {
                            return;
                        }
                        ParseObject obj = objects.get(0);
                        ParseFile parseFile = obj.getParseFile("photo");
                        if (parseFile != null)
                            parseFile.getDataInBackground(new GetDataCallback() {
                                @Override
                                public void done(byte[] data, ParseException e) {
                                    if (data != null) {
                                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        profileImage.setImageBitmap(bmp);
                                        Constants.profileImage = bmp;
                                    }
                                }
                            });
                    }
                });
            }
        } else {
            // When no one is signed in, the name and the image are both reset, and the placeholder
            // replaces any cached bitmap set above.
            profileName.setText(getString(R.string.myAccount));
            profileImage.setImageResource(R.drawable.user_placeholder);
        }

        // The draft under addedRecipeDir/addedRecipe is read with the same duration placeholder
        // used to build the fresh empty model below, so the two are built alike and any difference
        // counts as an unfinished draft.
        FileOperations fileOperations = new FileOperations(getContext());

        //noinspection ConstantConditions
        AddRecipeDataModel recipeModelFromFile = fileOperations.setDirectoryName("addedRecipeDir").setFileName("addedRecipe")
                .readRecipeModel(getString(R.string.setRecipeDuration));
        AddRecipeDataModel addRecipeDataModel = new AddRecipeDataModel(getString(R.string.setRecipeDuration));

        if (!recipeModelFromFile.isEquals(addRecipeDataModel)) {
            alertIcon.setVisibility(View.VISIBLE);
            isRecipeIncomplete = true;
        } else {
            alertIcon.setVisibility(View.INVISIBLE);
            isRecipeIncomplete = false;
        }
    }

    /**
     * With an unfinished draft, a titleless dialog offers three choices. Continue opens the
     * add-recipe screen with edit set to true, start new opens it with empty arguments and clears
     * the flag, and cancel only closes the dialog. Without a draft, the screen opens straight
     * away.
     */
    private void showDialogForAddRecipe() {
        if (isRecipeIncomplete) {
            final Dialog builder = new Dialog(getActivity());
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // getWindow can return null, hence the check; the transparent window background leaves
            // only the inflated layout visible.
            if (builder.getWindow() != null) {
                builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            View recipeEditConfirmation = View.inflate(getContext(), R.layout.dialog_recipeeditconfirmation, null);

            recipeEditConfirmation.findViewById(R.id.continueEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("edit", true);
                    showFragment(new AddRecipeFragment(), bundle);
                }
            });
            recipeEditConfirmation.findViewById(R.id.startNew).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                    isRecipeIncomplete = false;

                    showFragment(new AddRecipeFragment(), new Bundle());
                }
            });
            recipeEditConfirmation.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builder.dismiss();
                }
            });

            builder.setContentView(recipeEditConfirmation);
            builder.show();

        } else {
            showFragment(new AddRecipeFragment(), new Bundle());
        }

    }
}

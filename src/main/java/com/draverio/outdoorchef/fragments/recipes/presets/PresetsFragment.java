/*
 * Lists the saved grill presets and opens screens to view or add one. Presets are read from
 * "presetFile" in "presetDir" when the view is created and loaded into a PresetAdapter, which also
 * receives this fragment. The in-memory PresetDataModelArray and that file are kept in step: each
 * add or remove changes the array and then writes the whole array back. New presets come back from
 * the AddViewPresetFragment that this fragment opens with itself set as target.
 */
package com.draverio.outdoorchef.fragments.recipes.presets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.recipe.PresetAdapter;
import com.draverio.outdoorchef.datamodel.PresetDataModelArray;
import com.draverio.outdoorchef.datamodel.PresetsDataModel;
import com.draverio.outdoorchef.util.FileOperations;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PresetsFragment extends Fragment{

    private PresetAdapter presetAdapter;
    /**
     * Loaded from file on every view creation and rewritten in full after each change.
     */
    private PresetDataModelArray presetDataModelArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_presets, container, false);

        presetDataModelArray = new FileOperations(getContext()).setDirectoryName("presetDir").setFileName("presetFile").readPresetModel();

        StickyListHeadersListView headersListView = (StickyListHeadersListView) rootView.findViewById(R.id.presets_listView);
        presetAdapter = new PresetAdapter(getContext(), this);
        headersListView.setAdapter(presetAdapter);
        // Presets go into the adapter one by one, in the order they are stored in the file.
        for(PresetsDataModel presetsDataModel : presetDataModelArray.getDataModels()){
            presetAdapter.addPreset(presetsDataModel);
        }
        // Any touch on the list closes an open tooltip; returning false still lets the list scroll
        // and handle taps.
        headersListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                presetAdapter.dismissToolTip();
                return false;
            }
        });


        // Touches that reach the root view close the tooltip and are consumed, so they go no
        // further; the root's click listener is also cleared.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                presetAdapter.dismissToolTip();
                v.setOnClickListener(null);
                return true;
            }
        });

        rootView.findViewById(R.id.presets_leftmenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack back to and including its first entry, so every stacked
                // screen, this one included, goes at once; at least one entry must exist.
                int entryId = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
                getActivity().getSupportFragmentManager().popBackStack(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        rootView.findViewById(R.id.presets_addPreset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPreset();
            }
        });
        return rootView;
    }
    /**
     * Opens the form in add state with this fragment as target, so that the form can call
     * addPreset(PresetsDataModel) once a preset is saved.
     */
    private void addPreset(){
        Bundle bundle = new Bundle();
        bundle.putString("state", "add");
        bundle.putString("header", getString(R.string.addNewPreset));

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_right);

        AddViewPresetFragment addViewPresetFragment = new AddViewPresetFragment();
        addViewPresetFragment.setTargetFragment(this, 234);
        addViewPresetFragment.setArguments(bundle);
        transaction.add(R.id.fragmentFrame, addViewPresetFragment, addViewPresetFragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();

    }
    /**
     * Opens a preset in view state. temp holds meat, low and regular temperatures in that order.
     * Default presets pass their header resource id and custom ones pass their image path. No
     * target is set, since the view state never calls back.
     */
    public void showPreset(PresetsDataModel presetsDataModel){
        Bundle bundle = new Bundle();
        bundle.putString("state", "view");
        bundle.putString("header", presetsDataModel.getHeaderName());
        bundle.putString("itemName", presetsDataModel.getItemName());
        bundle.putBoolean("default", presetsDataModel.getIsDefault());
        bundle.putFloatArray("temp", new float[]{presetsDataModel.getMeatTemp(), presetsDataModel.getLowTemp(), presetsDataModel.getRegularTemp()});
        if(presetsDataModel.getIsDefault())
            bundle.putInt("resId", presetsDataModel.getHeaderResId());
        else
            bundle.putString("path", presetsDataModel.getImagePath());

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_right);

        AddViewPresetFragment addViewPresetFragment = new AddViewPresetFragment();
        addViewPresetFragment.setArguments(bundle);
        transaction.add(R.id.fragmentFrame, addViewPresetFragment, addViewPresetFragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();

    }
    /**
     * Called by AddViewPresetFragment. The array is saved before the adapter shows the new row, so
     * the file already holds the preset when it appears.
     */
    public void addPreset(PresetsDataModel presetsDataModel){
        presetDataModelArray.addPreset(presetsDataModel);
        FileOperations fileOperations = new FileOperations(getContext()).setDirectoryName("presetDir").setFileName("presetFile");
        fileOperations.savePresetModel(presetDataModelArray);
        presetAdapter.addPreset(presetsDataModel);
        presetAdapter.notifyDataSetChanged();
    }
    /**
     * Changes only the array and the file; the adapter is not touched here.
     */
    public void removePreset(PresetsDataModel presetsDataModel){
        presetDataModelArray.removePreset(presetsDataModel);
        FileOperations fileOperations = new FileOperations(getContext()).setDirectoryName("presetDir").setFileName("presetFile");
        fileOperations.savePresetModel(presetDataModelArray);
    }


    /**
     * Both teardown callbacks close the tooltip, so it does not stay open once the view or the
     * fragment goes away.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        presetAdapter.dismissToolTip();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presetAdapter.dismissToolTip();
    }
}

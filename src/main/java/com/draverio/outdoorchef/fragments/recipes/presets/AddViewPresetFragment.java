/*
 * Shows one grill preset, or a form for creating a custom one, depending on the "state" argument.
 * In view state the name, the three temperatures from the "temp" float array (meat, grill low,
 * grill regular) and, for default presets, the image all come from the arguments. In add state the
 * form is checked and the new preset is handed to the target PresetsFragment, which stores it; the
 * same screen then switches to view state. Start passes the meat and low grill temperatures on to
 * a live cooking screen that replaces everything on the back stack.
 */
package com.draverio.outdoorchef.fragments.recipes.presets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.PresetsDataModel;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.draverio.outdoorchef.util.Helper;

import java.util.Locale;

public class AddViewPresetFragment extends Fragment{
    private ImageView presetImage;
    private View viewPreset, addPreset;
    private TextView headerText;
    private TextView itemTitleText;
    private TextView meatTempText, lowTempText, regularTempText;
    private EditText presetName, meatTemp, lowTemp, regularTemp;

    private String imagePath = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_addviewpreset, container, false);
        // Kept final so the Start listener below can read it after the view is built.
        final Bundle bundle = getArguments();
        headerText = (TextView) rootView.findViewById(R.id.preset_addPresetHeaderText);
        headerText.setText(bundle.getString("header"));

        itemTitleText = (TextView) rootView.findViewById(R.id.presets_itemHeadertext);
        meatTempText = (TextView) rootView.findViewById(R.id.presets_viewPresetMeatTemp);
        lowTempText = (TextView) rootView.findViewById(R.id.presets_viewPresetlowTemp);
        regularTempText = (TextView)rootView.findViewById(R.id.presets_viewPresetRegularTemp);
        viewPreset = rootView.findViewById(R.id.preset_viewPresetLayout);
        addPreset = rootView.findViewById(R.id.preset_addPresetLayout);
        presetImage = (ImageView) rootView.findViewById(R.id.presets_viewPresetImageView);

        presetName = (EditText)rootView.findViewById(R.id.preset_addPresetNameText);
        meatTemp = (EditText)rootView.findViewById(R.id.preset_addPresetMeatTempText);
        lowTemp = (EditText)rootView.findViewById(R.id.preset_addPresetGrillLowTempText);
        regularTemp = (EditText)rootView.findViewById(R.id.preset_addPresetGrillRegularTempText);
        // Any state other than "view", such as the "add" that PresetsFragment sends, shows the add
        // form.
        if(bundle.getString("state").equals("view")){
            initializeUI(bundle);
        }else{
            viewPreset.setVisibility(View.GONE);
            addPreset.setVisibility(View.VISIBLE);
            Button addBtn = (Button)rootView.findViewById(R.id.preset_addPresetAddBtn);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addPreset();
                }
            });

        }
        rootView.findViewById(R.id.preset_addViewLeftMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only the top back-stack entry, which is this screen when PresetsFragment
                // added it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Start reads the "temp" argument: the view state comes with it, and an added preset puts
        // it in when it is shown (switchToViewPreset).
        rootView.findViewById(R.id.presetDetail_startBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLiveCookingFragment(bundle);
            }
        });
        return rootView;
    }
    private void initializeUI(Bundle bundle){
        viewPreset.setVisibility(View.VISIBLE);
        addPreset.setVisibility(View.GONE);
        // View state needs itemName, a three-element temp array and a default flag, plus an image
        // resource id when that flag is true. The name is upper-cased using the device locale.
        itemTitleText.setText(bundle.getString("itemName").toUpperCase(Locale.getDefault()));
        float temp[] = bundle.getFloatArray("temp");
        // For temp {65.0, 110.0, 160.0} this line reads the meat label, then " 65.0 ", then the
        // celsius string.
        meatTempText.setText(getString(R.string.meatTemp) + " " + temp[0] + " " + getString(R.string.celsius));
        lowTempText.setText(getString(R.string.grillChamberLow) + " " + temp[1] + " " + getString(R.string.celsius));
        regularTempText.setText(getString(R.string.grillChamberRegular) + " " + temp[2] + " " + getString(R.string.celsius));

        // Only default presets get an image here; for other presets the image view keeps whatever
        // the layout gives it.
        if(bundle.getBoolean("default"))
            presetImage.setImageResource(bundle.getInt("resId"));

    }
    /**
     * An empty name makes the method return without any message.
     */
    private void addPreset(){
        String itemName = presetName.getText().toString();
        if(itemName.equals("")) {
            return;
        }else{
            String meatTemp = this.meatTemp.getText().toString();
            // Every temperature must validate, or the form stays open without any feedback. A
            // blank low or regular field becomes "0.0".
            if(Helper.validateFloat(meatTemp)){
                // Example: a blank low field and "180" in regular give "0.0" and "180", and both
                // then go through the same check as the meat value.
                String lowTemp = this.lowTemp.getText().toString().equals("") ? "0.0" : this.lowTemp.getText().toString();
                String regularTemp = this.regularTemp.getText().toString().equals("") ? "0.0" : this.regularTemp.getText().toString();
                if(!Helper.validateFloat(lowTemp) || !Helper.validateFloat(regularTemp))
                    return;

                // Text is parsed only after validateFloat has accepted it, and all three values
                // pass through the same Helper steps.
                float meatTempValue = Helper.roundToFloat(Float.parseFloat(Helper.correctDecimalPoints(meatTemp)));
                float lowTempValue = Helper.roundToFloat(Float.parseFloat(Helper.correctDecimalPoints(lowTemp)));
                float regularTempValue = Helper.roundToFloat(Float.parseFloat(Helper.correctDecimalPoints(regularTemp)));


                // Custom presets take the custom header string. The target must be the
                // PresetsFragment that opened this form, since it set itself as target and its
                // addPreset saves the preset to file and adds it to the list.
                PresetsDataModel presetsDataModel = new PresetsDataModel(getString(R.string.custom), imagePath, itemName, meatTempValue, lowTempValue, regularTempValue);
                ((PresetsFragment)getTargetFragment()).addPreset(presetsDataModel);
                // The form is not closed; this screen turns into the view of the new preset.
                switchToViewPreset(presetsDataModel);
            }
        }

    }
    /**
     * Fills the view layout from the model rather than from the arguments. Unlike initializeUI, it
     * does not upper-case the name, puts no space before the unit and leaves the image unchanged.
     */
    private void switchToViewPreset(PresetsDataModel presetsDataModel){
        viewPreset.setVisibility(View.VISIBLE);
        addPreset.setVisibility(View.GONE);
        headerText.setText(getString(R.string.custom));
        itemTitleText.setText(presetsDataModel.getItemName());
        meatTempText.setText(getString(R.string.meatTemp) + " " + presetsDataModel.getMeatTemp() + getString(R.string.celsius));
        lowTempText.setText(getString(R.string.grillChamberLow) + " " + presetsDataModel.getLowTemp() + getString(R.string.celsius));
        regularTempText.setText(getString(R.string.grillChamberRegular) + " " + presetsDataModel.getRegularTemp() + getString(R.string.celsius));
        getArguments().putFloatArray("temp", new float[]{presetsDataModel.getMeatTemp(), presetsDataModel.getLowTemp(), presetsDataModel.getRegularTemp()});
    }

    /**
     * Starts live cooking with fragmentState 2, the meat temperature and, as grillTemp, the low
     * grill temperature (temp[1]); the regular temperature is not passed on.
     */
    private void showLiveCookingFragment(Bundle bundle){
        Bundle args = new Bundle();
        args.putInt("fragmentState", 2);

        float temp[] = bundle.getFloatArray("temp");
        args.putFloat("meatTemp", temp[0]);
        args.putFloat("grillTemp", temp[1]);

        LiveCookingFragment fragment = new LiveCookingFragment();
        fragment.setArguments(args);


        // Needs at least one back-stack entry. The pop back to entry 0 inclusive and the commit
        // below are both queued on the fragment manager, so the pop runs first. Every stacked
        // screen, this one included, goes, and the live cooking screen becomes the only entry
        // left.
        int entryId = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        getActivity().getSupportFragmentManager().popBackStack(entryId, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        transaction
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right,
                        R.anim.enter_from_right, R.anim.exit_to_right)
                .add(R.id.fragmentFrame, fragment,
                        fragment.getClass().getName()).addToBackStack(null).commit();
    }

}

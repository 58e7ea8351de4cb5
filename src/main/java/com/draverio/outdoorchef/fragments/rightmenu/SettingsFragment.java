/*
 * Shows the settings screen and writes each change straight through Helper's update methods, which
 * take the activity as context. onCreateView inflates the layout, seeds every control from
 * Helper's static values and wires the listeners. The offset label is rebuilt from
 * Helper.TEMPERATURE_OFFSET plus the unit from Constants.ALLDEVICES whenever the unit or the
 * offset changes. A self-reposting Runnable on the root view polls the device count so the sensor
 * entry and its heading appear only while devices exist, and the lifecycle callbacks remove it.
 * Sub-screens are stacked on top through addNewFragment instead of replacing this one.
 */
package com.draverio.outdoorchef.fragments.rightmenu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingsFragment extends Fragment {

    /**
     * Bound in onCreateView and read later by the polling Runnable and the offset label. view is
     * the root layout, and the Runnable is posted to and removed from its message queue.
     */
    private View sensorLayout, connectivityText;
    private TextView tempOffsetText;
    private View view;

    //Show the sensor section only while devices are available; re-checked every 2 seconds
    private Runnable checkIfSensorAvailable = new Runnable() {
        @Override
        public void run() {

            // Reads getDeviceCount for each view; with zero devices both are GONE, so they take no
            // space in the layout.
            sensorLayout.setVisibility(Constants.ALLDEVICES.getDeviceCount() > 0 ? View.VISIBLE : View.GONE);
            connectivityText.setVisibility(Constants.ALLDEVICES.getDeviceCount() > 0 ? View.VISIBLE : View.GONE);

            // Reposting itself keeps the check running every 2000 ms until removeCallbacks in a
            // lifecycle method stops it. The first run comes 500 ms after onCreateView.
            view.postDelayed(this, 2000);
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_settings, container, false);

        ((ImageView) view.findViewById(R.id.settings_leftmenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pops back to the first back-stack entry inclusively, which removes every stacked
                // fragment including this one.
                int ID = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
                getActivity().getSupportFragmentManager().popBackStack(ID, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        });

        ((ImageView) view.findViewById(R.id.settings_rightmenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Added on top of this screen, so going back returns here.
                addNewFragment(new RightMenuFragment());
            }
        });

        //Measurement unit spinner
        Spinner measurementUnitSpinner = view.findViewById(R.id.settings_measurementUnitSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.measurementUnitsArray, R.layout.spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementUnitSpinner.setAdapter(adapter);
        // Position 0 means Celsius and 1 the other unit. Any selection event that matches the
        // stored flag, including one for this initial selection, changes nothing in the listener
        // below.
        measurementUnitSpinner.setSelection(Helper.TEMP_IN_CELSIUS ? 0 : 1);
        measurementUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                //update measurement unit and temperature offset text when the unit changes
                if(Helper.TEMP_IN_CELSIUS){
                    // Acts only on a real change. With Celsius stored, position 1 switches the
                    // unit and position 0 does nothing, and the reverse holds otherwise. The label
                    // is refreshed afterward so its unit suffix follows the new setting.
                    if(position==1){
                        Helper.updateMeasurementUnit(getActivity(), false);
                        updateTempOffsetText();
                    }
                }else {
                    if(position==0){
                        Helper.updateMeasurementUnit(getActivity(), true);
                        updateTempOffsetText();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Auto scale graph switch
        SwitchCompat autoScaleGraphSwitch = view.findViewById(R.id.settings_graphAutoScaleSwitch);
        // The initial state is set before the listener is attached, so seeding does not write the
        // setting back; the tips switch below follows the same order.
        autoScaleGraphSwitch.setChecked(Helper.GRAPH_AUTO_SCALE);
        autoScaleGraphSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Helper.updateGraphAutoScale(getActivity(), isChecked);
            }
        });

        //Show tips switch
        SwitchCompat showTipsSwitch = view.findViewById(R.id.settings_showTipsSwitch);
        showTipsSwitch.setChecked(Helper.SHOW_TIPS);
        showTipsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Helper.updateShowTips(getActivity(), isChecked);
            }
        });

        //Temperature Offset
        tempOffsetText = view.findViewById(R.id.settings_tempOffsetText);
        // Needs tempOffsetText bound just above; the spinner listener also calls this but only
        // after a real unit change.
        updateTempOffsetText();

        view.findViewById(R.id.settings_tempOffsetLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOffsetChangeDialog();
            }
        });

        //Set OverScroll
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) view.findViewById(R.id.settings_scrollView));

        //Sensor layout
        sensorLayout = view.findViewById(R.id.settings_sensorsLayout);
        connectivityText = view.findViewById(R.id.settings_connectivity);
        sensorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewFragment(new SensorListFragment());
            }
        });
        // Starts the device polling; later runs are rescheduled by the Runnable itself.
        view.postDelayed(checkIfSensorAvailable, 500);

        return view;
    }

    /**
     * Builds a one-line numeric field prefilled with the current offset. The signed and decimal
     * flags let the keyboard accept values such as -1.5.
     */
    private void showOffsetChangeDialog() {

        //LinearLayout for dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        final EditText inputText = new EditText(getActivity());
        inputText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputText.setMaxLines(1);
        inputText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputText.setText(String.valueOf(Helper.TEMPERATURE_OFFSET));
        linearLayout.addView(inputText);

        dialog.setView(linearLayout);

        dialog.setTitle(getString(R.string.changeTemperatureOffset));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String userInput = inputText.getText().toString();

                // Input that fails validateFloat is dropped, and the dialog closes with the offset
                // unchanged. Valid text passes through correctDecimalPoints, Float.valueOf and
                // roundToFloat before it is stored, and the label shows that stored value, not the
                // raw text.
                if (Helper.validateFloat(userInput)) {
                    float tempOffset = Helper.roundToFloat(Float.valueOf(Helper.correctDecimalPoints(userInput)));
                    Helper.updateTemperatureOffset(getActivity(), tempOffset);
                    String displayTempOffset = String.valueOf(tempOffset) + Constants.ALLDEVICES.getTemperatureUnit();
                    tempOffsetText.setText(displayTempOffset);
                }

            }
        });

        // Cancel only dismisses; nothing is written.
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        dialog.show();
    }

    /**
     * Uses add, not replace, so this fragment stays underneath. It is tagged with the class name
     * and put on the back stack, and the same animations run on entry and on pop.
     */
    private void addNewFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Always reflects the current static offset and the unit reported by ALLDEVICES, so it stays
     * right after either changes.
     */
    private void updateTempOffsetText() {
        String displayTempOffset = String.valueOf(Helper.TEMPERATURE_OFFSET) + Constants.ALLDEVICES.getTemperatureUnit();
        tempOffsetText.setText(displayTempOffset);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the polling loop once the layout is torn down. The same removal in onDestroy and
        // onDetach does nothing when no callback is queued.
        view.removeCallbacks(checkIfSensorAvailable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view.removeCallbacks(checkIfSensorAvailable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        view.removeCallbacks(checkIfSensorAvailable);
    }
}

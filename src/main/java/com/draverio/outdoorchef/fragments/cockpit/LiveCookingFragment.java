/*
 * Runs a live cooking screen for a temperature probe device. It shows the current reading, a
 * scrolling chart of one or two probes, target-temperature alarms and a countdown timer, and it
 * can also show recipe details or load preset targets. Three runnables poll the shared state in
 * Constants.ALLDEVICES and re-post themselves: battery every 5 s, temperature on every queue pass,
 * and the chart every 100 ms. The teardown callbacks remove them. One expanded panel is switched
 * between graph, alarm and timer modes by three toggle methods, and the fragmentState argument
 * picks plain, recipe or preset mode after the shared setup.
 */
package com.draverio.outdoorchef.fragments.cockpit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.adapters.livecooking.LiveCookingRecipeStepsAdapter;
import com.draverio.outdoorchef.adapters.recipe.RecipeDurationListAdapter;
import com.draverio.outdoorchef.adapters.recipe.RecipeIngredientListAdapter;
import com.draverio.outdoorchef.datamodel.DurationDataModel;
import com.draverio.outdoorchef.datamodel.RecipeIngredientDataModel;
import com.draverio.outdoorchef.datamodel.RecipeStepsDataModel;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryListFragment;
import com.draverio.outdoorchef.fragments.recipes.presets.PresetsFragment;
import com.draverio.outdoorchef.fragments.rightmenu.RightMenuFragment;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;
import com.draverio.outdoorchef.util.PixelUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Must be hosted by MainActivity, whose startScan is called on view creation. It must also be
 * given arguments, since onCreateView reads fragmentState from them without a null check.
 */
public class LiveCookingFragment extends Fragment {

    /**
     * Root of the inflated layout. The temperature runnable posts itself on it, so it is also the
     * handle used to remove that callback.
     */
    private View view;
    private ImageView mainHeaderText;
    private TextView subHeaderText;
    private View probeNotConnectedLayout;
    private View tempDisplayLayout;
    private ImageView batteryLevelImage;
    private TextView meatOrGrillText;
    private TextView tempMainValuetext;
    private TextView tempdecimalValueText;
    private TextView unitValueText;
    private TextView expandedTempValueText;
    private TextView expandedTempDecimalValueText;
    private TextView expandedUnitValueText;
    /**
     * Target temperatures for the two probe alarms, held in the unit currently shown. The default
     * 86 is read as Fahrenheit: when Celsius is shown, onCreateView converts it to 30.
     */
    private float probe1Temp = 86;
    private float probe2Temp = 86;
    private LineChart graphView;
    private ImageSwitcher expandedProbeIcon;
    private TextView expandedDisconnectedText;
    private LinearLayout expandedTemperatureLayout;
    /**
     * Alarm sound asset paths. They are indexed by Helper.SELECTED_ALARM (0 to 2) and by the three
     * preview buttons in the alarm settings dialog.
     */
    private String[] alarms = new String[]{"music/alarm_1.m4v", "music/alarm_2.mp3", "music/alarm_3.mp3"};
    private Animation fadeOutAnimation, fadeInAnimation;
    /**
     * Smallest visible x range of the chart in entries, at one entry per 100 ms. A pinch sets it
     * to 20 (2 s) so zooming in is allowed. Resuming live view sets it to 300 (30 s), which
     * together with the fixed 300 maximum pins the window width.
     */
    private int xMinRange = 20;
    private TextView expandedMeatOrGrillText;
    private SwitchCompat probe2Switch;
    private SwitchCompat probe1Switch;
    private View probe1TempLayout;
    private View probe2TempLayout;
    private ImageView probe1MinusButton;
    private ImageView probe2MinusButton;
    private ImageView probe1PlusButton;
    private ImageView probe2PlusButton;
    private TextView probe1Temperature;
    private TextView probe2Temperature;
    private ImageView alarmIcon;
    private ImageSwitcher extendedAlarmIcon;
    private View timerLayout;
    private View timerRunningLayout;
    private View alarmLayout;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * True when the alarm panel was opened last, false when the timer panel was. The alarm
     * settings dialog picks its header from it.
     */
    private boolean alarmExpanded = false;
    private TextView timerRunningText;
    /**
     * Chooses between the countdown display and the hour and minute pickers whenever the timer
     * panel is drawn.
     */
    private boolean isTimerRunning = false;
    Description des = new Description();
    /**
     * Probe whose reading the big display shows, 1 or 2. It only becomes 2 through toggleProbe on
     * a dual-probe device.
     */
    private int probeId = 1;
    private ImageView mainImageView;
    private TextView userNameText;
    private CircleImageView userProfile;
    private TextView recipeTitleText;
    private View stepsGridLayout;
    private GridView stepsGridView;
    private TextView stepsDetailText;
    private View userDetailsLayout;
    private View detailListViewLayout;
    private ScrollView stepsScrollView;
    private View mainBottomBtnLayout;
    private View ingredientListViewLayout;
    private ListView ingredientList;
    private View durationListLayout;
    private ListView durationListView;
    private TextView stepsBottomText;
    private TextView stepsTopText;
    private TextView stepsCountText;
    private TextView ingredientCountText;
    private TextView ingredientTopText;
    private TextView ingredientBottomText;
    private TextView durationText;
    private TextView durationBottomText;
    private TextView durationTopText;
    private View bottomTabLayout;
    private int normalTextColor;
    private TextView expandedViewHeaderText;
    /**
     * Set from the arguments before any recipe or preset setup. A value of 1 also makes every
     * panel toggle resize the recipe details area.
     */
    private int fragmentState = 0;//0- live cooking,1-recipe details,2-presetDetail
    private View expandedSettingsView;
    private TextView graphPausedButton;
    /**
     * Single player for alarm sounds. playAlarm releases any earlier one before making a new one,
     * and onDestroy releases the last.
     */
    private MediaPlayer mediaPlayer;
    private ImageSwitcher extendedTimerIcon;
    private EditText searchText;
    /**
     * Countdown of the quick timer. It is cancelled by the stop button and in onDestroyView.
     */
    private CountDownTimer countDownTimer;
    /**
     * Last reading seen by checkAlarmForProbeTemperatureReached for each probe. A value of 0 means
     * none yet, so the next check seeds it with the current reading. Any change of the matching
     * switch resets it to 0.
     */
    private float previousTemp1 = 0;
    private float previousTemp2 = 0;
    /**
     * True while the user has dragged or pinched the chart. addEntry then stops moving the view to
     * the newest entry, and the pause button blinks until it is tapped.
     */
    private boolean chartScrolled = false;
    /**
     * limitLine1 and limitLine2 mark the alarm targets. probe1Line and probe2Line are label-only
     * lines at the latest readings and are replaced in place on each graph tick.
     */
    private LimitLine limitLine1, limitLine2, probe1Line, probe2Line;
    private ImageSwitcher probeIcon;
    private View expandedGraphView;
    private View expandedViewLayout;
    /**
     * Wall-clock time of the last createSet call. The x-axis labels turn entry indexes into times
     * relative to it.
     */
    private long graphStartTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds every view, wires the listeners, starts the three polling loops and then applies
        // the recipe or preset mode from the arguments. The cast below makes a MainActivity host a
        // requirement.
        view = inflater.inflate(R.layout.fragment_livecooking, container, false);
        ((MainActivity) getActivity()).startScan();

        mainHeaderText = (ImageView) view.findViewById(R.id.livecooking_artOfCookingTextLayout);
        subHeaderText = (TextView) view.findViewById(R.id.livecooking_withABitOfTechnologyText);
        probeNotConnectedLayout = view.findViewById(R.id.livecooking_probeNotConnectedLayout);
        tempDisplayLayout = view.findViewById(R.id.livecooking_tempDisplayLayout);
        expandedGraphView = view.findViewById(R.id.livecooking_graphExpandedView);
        expandedViewLayout=view.findViewById(R.id.livecooking_expandedViewLayout);

        batteryLevelImage = (ImageView) view.findViewById(R.id.livecooking_batteryImageView);
        ImageView presetsIconBtn = (ImageView) view.findViewById(R.id.livecooking_PresetsIconBtn);

        probeIcon = (ImageSwitcher) view.findViewById(R.id.livecooking_probeIconBtn);
        meatOrGrillText = (TextView) view.findViewById(R.id.livecooking_meatOrGrill);
        expandedMeatOrGrillText = (TextView) view.findViewById(R.id.livecooking_expandedMeatOrGrill);
        tempMainValuetext = (TextView) view.findViewById(R.id.livecooking_temperatureValueText);
        tempdecimalValueText = (TextView) view.findViewById(R.id.livecooking_temperatureDecimalText);
        unitValueText = (TextView) view.findViewById(R.id.livecooking_degreeValueText);
        expandedTempValueText = (TextView) view.findViewById(R.id.livecooking_expandedTemperatureValueText);
        expandedTempDecimalValueText = (TextView) view.findViewById(R.id.livecooking_expandedTemperatureDecimalText);
        ImageView graphCloseBtn = (ImageView) view.findViewById(R.id.livecooking_expandedGraphCloseBtn);
        expandedUnitValueText = (TextView) view.findViewById(R.id.livecooking_expandedDegreeValueText);
        ImageView expandedPresetsIconBtn = (ImageView) view.findViewById(R.id.livecooking_expandedPresetsIconBtn);

        mainBottomBtnLayout = view.findViewById(R.id.livecooking_btnLayout);
        timerLayout = view.findViewById(R.id.livecooking_timerLayout);
        alarmLayout = view.findViewById(R.id.livecooking_alarmLayout);
        timerRunningLayout = view.findViewById(R.id.livecooking_timerRunningLayout);
        ImageView timerIconBtn = (ImageView) view.findViewById(R.id.livecooking_timerIconBtn);
        extendedTimerIcon = (ImageSwitcher) view.findViewById(R.id.livecooking_expandedTimerIconBtn);

        alarmIcon = (ImageView) view.findViewById(R.id.livecooking_alarmIconBtn);
        extendedAlarmIcon = (ImageSwitcher) view.findViewById(R.id.livecooking_expandedAlarmIconBtn);
        //timer and alarm screen
        expandedViewHeaderText = (TextView) view.findViewById(R.id.livecooking_graphHeader);
        expandedSettingsView = view.findViewById(R.id.livecooking_alarmLayout_settingsIcon);
        hourPicker = (NumberPicker) view.findViewById(R.id.livecooking_timer_hourPicker);
        minutePicker = (NumberPicker) view.findViewById(R.id.livecooking_timer_minutePicker);
        timerRunningText = (TextView) view.findViewById(R.id.livecooking_timerRunningText);
        //graph view
        graphView = (LineChart) view.findViewById(R.id.livecooking_graphView);
        expandedProbeIcon = (ImageSwitcher) view.findViewById(R.id.livecooking_expandedProbeIconBtn);
        graphPausedButton = (TextView) view.findViewById(R.id.livecooking_alarmLayout_liveIcon);
        expandedDisconnectedText = (TextView) view.findViewById(R.id.livecooking_expandedTemperatureDisconnectedText);
        expandedTemperatureLayout = (LinearLayout) view.findViewById(R.id.livecooking_expandedTemperatureLayout);
        //probe1 and 2 data
        probe1Switch = (SwitchCompat) view.findViewById(R.id.livecooking_alarmLayout_probe1Switch);
        probe2Switch = (SwitchCompat) view.findViewById(R.id.livecooking_alarmLayout_probe2Switch);
        probe1TempLayout = view.findViewById(R.id.livecooking_alarmLayout_probe1TempLayout);
        probe2TempLayout = view.findViewById(R.id.livecooking_alarmLayout_probe2TempLayout);
        probe1MinusButton = (ImageView) view.findViewById(R.id.livecooking_alarmLayout_probe1MinusBtn);
        probe2MinusButton = (ImageView) view.findViewById(R.id.livecooking_alarmLayout_probe2MinusBtn);
        probe1PlusButton = (ImageView) view.findViewById(R.id.livecooking_alarmLayout_probe1PlusBtn);
        probe2PlusButton = (ImageView) view.findViewById(R.id.livecooking_alarmLayout_probe2PlusBtn);
        probe1Temperature = (TextView) view.findViewById(R.id.livecooking_alarmLayout_probe1Temp);
        probe2Temperature = (TextView) view.findViewById(R.id.livecooking_alarmLayout_probe2Temp);

        probe1PlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus and minus act only while the probe's alarm switch is on. toggleProbe1 also
                // disables these buttons while it is off.
                if (probe1Switch.isChecked()) {
                    // Steps of 1 degree, bounded to 0 and the probes' 250 °C in the shown unit
                    // (482 ℉). A step that would go past it leaves the value unchanged.
                    probe1Temp = probe1Temp + 1 > toShownUnit(250) ? probe1Temp : Helper.roundToFloat(probe1Temp + 1);
                    String tempText = probe1Temp + Constants.ALLDEVICES.getTemperatureUnit();
                    probe1Temperature.setText(tempText);
                }
            }
        });
        probe1MinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (probe1Switch.isChecked()) {
                    // A step below 0 sets 0 instead of leaving the value unchanged, so 0.4 minus
                    // one step gives 0. The plus side instead ignores a step past its top.
                    probe1Temp = (probe1Temp - 1) < 0 ? 0 : Helper.roundToFloat(probe1Temp - 1);
                    String tempText = probe1Temp + Constants.ALLDEVICES.getTemperatureUnit();
                    probe1Temperature.setText(tempText);
                }
            }
        });
        probe2PlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (probe2Switch.isChecked()) {
                    probe2Temp = probe2Temp + 1 > toShownUnit(250) ? probe2Temp : Helper.roundToFloat(probe2Temp + 1);
                    String tempText = probe2Temp + Constants.ALLDEVICES.getTemperatureUnit();
                    probe2Temperature.setText(tempText);
                }
            }
        });
        probe2MinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (probe2Switch.isChecked()) {
                    probe2Temp = (probe2Temp - 1) < 0 ? 0 : Helper.roundToFloat(probe2Temp - 1);
                    String tempText = probe2Temp + Constants.ALLDEVICES.getTemperatureUnit();
                    probe2Temperature.setText(tempText);
                }
            }
        });
        // Tapping the value opens a dialog for typing the target directly, again only while the
        // switch is on.
        probe1TempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (probe1Switch.isChecked()) {
                    showTempDialog(probe1Temperature, 1);
                }
            }
        });
        probe2TempLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (probe2Switch.isChecked()) {
                    showTempDialog(probe2Temperature, 2);
                }
            }
        });


        // An ImageSwitcher needs a factory before any setImageResource call. Each of the four
        // switchers gets one that makes a full-size image stretched with FIT_XY, and onViewCreated
        // sets their first images after this.
        extendedAlarmIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                myView.setLayoutParams(new
                        ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });
        extendedTimerIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                myView.setLayoutParams(new
                        ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });
        probeIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                myView.setLayoutParams(new
                        ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });
        expandedProbeIcon.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getContext());
                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                myView.setLayoutParams(new
                        ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });

        //probe
        probeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The small and the expanded probe icon switch probes the same way.
                toggleProbe();
            }
        });

        expandedProbeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleProbe();
            }
        });
        // Allows horizontal drag and zoom only. Vertical scaling is off, so the y range stays
        // under the control of setGraphMaxMinY and updateYAxisLabels.
        graphView.setDragEnabled(true);
        graphView.setScaleEnabled(true);
        graphView.setScaleXEnabled(true);
        graphView.setScaleYEnabled(false);
        graphView.setNoDataText(getString(R.string.outdoorchefSensor) + " " + getString(R.string.notConnected));

        graphPausedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming live view stops the blink and clears the paused flag, so addEntry
                // follows the newest entry again. It then restores the 30-second window before
                // jumping to the last index.
                graphPausedButton.clearAnimation();
                graphPausedButton.setVisibility(View.GONE);

                chartScrolled = false;
                LineData data = graphView.getLineData();
                xMinRange = 300;
                if (data != null) {
                    graphView.moveViewToX(data.getEntryCount());
                }
                Log.e("Chart", "chart scrolling finished");
            }
        });
        // Hidden until a drag or pinch pauses the chart.
        graphPausedButton.setVisibility(View.GONE);
        graphView.setOnChartGestureListener(new OnChartGestureListener() {

            // False from the start of a touch gesture to its end. A translation therefore counts
            // as a user scroll only while a finger is down.
            boolean scrollEnded = true;

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                scrollEnded = false;
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                scrollEnded = true;
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                // A pinch lowers the minimum range to 20 entries so the user can zoom in. The
                // first such gesture also pauses following and starts the blinking pause button.
                xMinRange = 20;
                if (!chartScrolled) {
                    chartScrolled = true;
                    graphPausedButton.setVisibility(View.VISIBLE);
                    setAnimationForGraphPauseButton();
                }
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                // Only a drag with positive dX during a gesture pauses following. A drag the other
                // way leaves following as it is.
                if (dX > 0 && !scrollEnded) {
                    chartScrolled = true;
                    graphPausedButton.setVisibility(View.VISIBLE);
                    setAnimationForGraphPauseButton();
                }
            }
        });
        graphView.setDrawGridBackground(false);
        graphView.setPinchZoom(true);
        //right menu
        ((ImageView) view.findViewById(R.id.livecooking_rightmenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expanded panel is closed before the menu is added on top. Using add rather
                // than replace keeps this fragment and its loops alive underneath, and the
                // back-stack entry lets Back remove the menu.
                toggleGraphExpandedView(View.INVISIBLE);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = new RightMenuFragment();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
                transaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        //close expanded graph
        graphCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGraphExpandedView(View.INVISIBLE);
            }
        });
        //change measurement unit
        unitValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the app-wide unit through Helper first, then converts both alarm targets
                // into the new unit. The display labels pick up the unit on the next temperature
                // pass.
                Helper.updateMeasurementUnit(getActivity(), !Helper.TEMP_IN_CELSIUS);
                updateAlarmTempProbe1(true);
                updateAlarmTempProbe2(true);
            }
        });
        //timer icon
        timerIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which panel was opened so the settings dialog can choose its header.
                alarmExpanded = false;
                toggleTimerExpandedView(View.VISIBLE);
            }
        });
        alarmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmExpanded = true;
                toggleAlarmExpandedView(View.VISIBLE);
            }
        });
        extendedAlarmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmExpanded = true;
                toggleAlarmExpandedView(View.VISIBLE);
            }
        });
        extendedTimerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmExpanded = false;
                toggleTimerExpandedView(View.VISIBLE);
            }
        });
        expandedSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlarmSettingsDialog();

            }
        });
        ((ImageView) view.findViewById(R.id.livecooking_smallGraphBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGraphExpandedView(View.VISIBLE);
            }
        });
        expandedPresetsIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPresetFragment();
            }
        });
        presetsIconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPresetFragment();

            }
        });
        //back menu
        (view.findViewById(R.id.livecooking_leftmenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops everything down to and including the first back-stack entry, returning to
                // the screen shown before any transaction. This needs at least one entry on the
                // stack.
                int id = getActivity().getSupportFragmentManager().getBackStackEntryAt(0).getId();
                getActivity().getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        //show battery info
        batteryLevelImage.setVisibility(View.INVISIBLE);
        batteryLevelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatteryDialog();
            }
        });

        // Starts the 5-second battery poll. The graph loop (through initGraph) and the temperature
        // loop start below. All three re-post themselves and are removed in the teardown
        // callbacks.
        batteryLevelImage.post(updateBattery);
        //display temperature and update graph
        initGraph();
        view.post(updateTemp);
        //search recipe
        searchText = (EditText) view.findViewById(R.id.livecooking_searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search. Fewer than 3 characters shows a toast and
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String inputString = searchText.getText().toString();
                    if (inputString.length() < 3) {
                        Toast.makeText(getContext(), "At least 3 characters required", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    final ProgressDialog progressDialog = new ProgressDialog(getContext());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getString(R.string.loading));
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);

                    // The field is cleared before searching. The lowered text is matched as a
                    // substring of lowercaseName, limited to shared recipes that have a category.
                    searchText.setText("");
                    String loweredSearchString = inputString.toLowerCase();
                    final ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("PersonalRecipe");
                    query.whereContains("lowercaseName", loweredSearchString);
                    query.whereEqualTo("isShared", true);
                    query.whereExists("category");
                    // Cancelling the spinner cancels the query too. Outside touches are ignored,
                    // so only Back cancels it.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            query.cancel();
                        }
                    });
                    progressDialog.show();
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            // An error or an empty result just closes the spinner. Otherwise the
                            // results open in a category list before the spinner is dismissed.
                            if (e == null && objects != null && objects.size() > 0) {
                                ArrayList<ParseObject> finalList = new ArrayList<>();
                                finalList.addAll(objects);
                                showSearchedList(finalList);
                            }
                            progressDialog.dismiss();
                        }
                    });


                }
                // Returning false lets the editor's default handling of the action run as well,
                // including for Done after a search has started.
                return false;
            }
        });
        //timer cancel
        ((Button) view.findViewById(R.id.livecooking_timerCancelBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the expanded panel. No timer state changes.
                toggleGraphExpandedView(View.INVISIBLE);
            }
        });
        //timer start
        ((Button) view.findViewById(R.id.livecooking_timerStartBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the panel is redrawn, so the panel shows the countdown
                // layout instead of the pickers. startTimer then creates the countdown, unless
                // both pickers are at zero.
                isTimerRunning = true;
                toggleTimerExpandedView(View.VISIBLE);
                startTimer();
            }
        });
        //timer stop
        ((Button) view.findViewById(R.id.livecooking_timerStopBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag first so the panel switches back to the pickers, then stops the
                // countdown if one was made.
                isTimerRunning = false;
                toggleTimerExpandedView(View.VISIBLE);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        updateTimerScreen();
        // The alarm controls start disabled because the switches start off.
        toggleProbe1(false);
        toggleProbe2(false);

        // When Celsius is shown, the default targets of 86 are converted to Celsius. Otherwise
        // they are shown as they are.
        updateAlarmTempProbe1(Constants.ALLDEVICES.getTemperatureUnit().equals(getString(R.string.celsius)));
        updateAlarmTempProbe2(Constants.ALLDEVICES.getTemperatureUnit().equals(getString(R.string.celsius)));
        Bundle bundle = getArguments();
        // Read after the shared setup and before the mode setup below, which depends on it.
        fragmentState = bundle.getInt("fragmentState", 0);

        // The switch listeners are attached after the initial disable, so updateForPresetCooking's
        // setChecked(true) below enables the controls. Any switch change also forgets the last
        // reading, so the crossing check starts fresh.
        probe1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                previousTemp1 = 0;
                toggleProbe1(isChecked);
            }
        });
        probe2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                previousTemp2 = 0;
                toggleProbe2(isChecked);

            }
        });
        // Mode 1 expects a parcelable ParseObject under "object". Mode 2 reads the grill and meat
        // temperatures from the same bundle.
        if (fragmentState == 1) {//recipe
            updateForRecipeCooking((ParseObject) bundle.getParcelable("object"), view);


        } else if (fragmentState == 2) {//preset presets
            updateForPresetCooking(bundle);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Runs after onCreateView has given the switchers their factories. It starts on probe 1
        // with its meat label, matching probeId's initial value of 1; toggleProbe keeps these in
        // step later.
        probeIcon.setImageResource(R.drawable.livecooking_firstprobe);
        meatOrGrillText.setText(getString(R.string.meat));
        expandedProbeIcon.setImageResource(R.drawable.livecooking_firstprobe);
        expandedMeatOrGrillText.setText(R.string.meat);
    }

    private void showBatteryDialog() {
        // Does nothing when no device is present.
        if (Constants.ALLDEVICES.getDeviceCount() > 0) {

            String batteryText = getString(R.string.batteryLevel).toUpperCase(Locale.getDefault()) + ": " + Constants.ALLDEVICES.getBatteryLevel() + "%";
            // One specific device name is swapped for another before display. Underscores then
            // become spaces, and the name is upper-cased below.
            String deviceNameText = Constants.ALLDEVICES.getDeviceName().equals("GRILLVILLE_DUAL_EZ") ? "GOURMET_CHECK_DUAL_BT" : Constants.ALLDEVICES.getDeviceName();
            deviceNameText = deviceNameText.replace("_", " ");
            final Dialog batteryDetails = new Dialog(getContext());
            batteryDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (batteryDetails.getWindow() != null) {
                batteryDetails.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            View view = View.inflate(getContext(), R.layout.dialog_batterydetail, null);
            ((TextView) view.findViewById(R.id.batteryLevel_name)).setText(deviceNameText.toUpperCase());
            ((TextView) view.findViewById(R.id.batterLevel_level)).setText(batteryText);
            view.findViewById(R.id.batterLevel_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    batteryDetails.dismiss();
                }
            });

            batteryDetails.setContentView(view);
            batteryDetails.show();
        }

    }

    private Runnable updateBattery = new Runnable() {
        @Override
        public void run() {
            // Picks a battery icon in 20-point bands. Above 80 shows the full icon, and above 60,
            // 40 and 20 show the next three icons. Anything else shows the lowest icon tinted red.
            // For example, 55 shows battery060 and 20 shows a red battery020.
            if (Constants.ALLDEVICES.getDeviceCount() > 0) {

                int batteryLevel = Constants.ALLDEVICES.getBatteryLevel();

                // The white filter is set on each run, so an earlier red tint is replaced when the
                // level rises again.
                batteryLevelImage.setColorFilter(Color.argb(255, 255, 255, 255));
                int batteryIconResId = R.drawable.battery020;

                if (batteryLevel > 80) {
                    batteryIconResId = R.drawable.battery100;
                } else if (batteryLevel > 60) {
                    batteryIconResId = R.drawable.battery080;

                } else if (batteryLevel > 40) {
                    batteryIconResId = R.drawable.battery060;

                } else if (batteryLevel > 20) {
                    batteryIconResId = R.drawable.battery040;

                } else {
                    batteryIconResId = R.drawable.battery020;
                    batteryLevelImage.setColorFilter(Color.argb(255, 255, 0, 0));
                }
                batteryLevelImage.setImageResource(batteryIconResId);
                batteryLevelImage.setVisibility(View.VISIBLE);
            }
            // Re-posts every 5 seconds whether or not a device is present.
            batteryLevelImage.postDelayed(this, 5000);
        }
    };

    /**
     * Refreshes the temperature display and checks the probe alarms, then re-posts itself on the view.
     */
    private Runnable updateTemp = new Runnable() {
        @Override
        public void run() {
            // The reading is shown only when a device exists and reports a fresh temperature.
            // Otherwise both displays switch to the not-connected state.
            if (Constants.ALLDEVICES.getDeviceCount() > 0 && Constants.ALLDEVICES.isTemperatureUpdated()) {
                tempDisplayLayout.setVisibility(View.VISIBLE);
                probeNotConnectedLayout.setVisibility(View.INVISIBLE);
                expandedTemperatureLayout.setVisibility(View.VISIBLE);
                expandedDisconnectedText.setVisibility(View.INVISIBLE);

                // The reading plus the offset is rounded to one decimal, then split from its end:
                // the last character is the decimal digit, and everything before the final two
                // characters is the whole part. For example, "86.5" shows 86 and 5.
                String tempValueText = Math.round((Constants.ALLDEVICES.getTemperature(probeId) + Helper.TEMPERATURE_OFFSET) * 10) / 10f + "";
                String decimalText = tempValueText.substring(tempValueText.length() - 1);
                String value = tempValueText.substring(0, tempValueText.length() - 2);
                tempMainValuetext.setText(value);
                tempdecimalValueText.setText(decimalText);

                expandedTempValueText.setText(value);
                expandedTempDecimalValueText.setText(decimalText);

                expandedUnitValueText.setText(Constants.ALLDEVICES.getTemperatureUnit());
                unitValueText.setText(Constants.ALLDEVICES.getTemperatureUnit());
                // Alarms are checked only on passes that show a fresh reading.
                checkAlarmForProbeTemperatureReached();

            } else {
                tempDisplayLayout.setVisibility(View.INVISIBLE);
                probeNotConnectedLayout.setVisibility(View.VISIBLE);
                expandedTemperatureLayout.setVisibility(View.INVISIBLE);
                expandedDisconnectedText.setVisibility(View.VISIBLE);
                // Only the expanded display's digits are zeroed, because the small display is
                // hidden.
                expandedTempValueText.setText(getString(R.string.zero));
                expandedTempDecimalValueText.setText(getString(R.string.zero));
            }
            // Re-posts with no delay, so the check runs again on the next pass of the view's
            // message queue until a teardown callback removes it.
            view.post(updateTemp);
        }
    };
    private Runnable updateGraph = new Runnable() {
        @Override
        public void run() {

            // Every 100 ms, one point per probe is appended. With no device present, all data sets
            // are cleared, so a later connection starts over with a fresh history built by
            // addEntry.
            if (Constants.ALLDEVICES.getDeviceCount() > 0) {
                addEntry(Constants.ALLDEVICES.isDualProbe());
            } else {
                if (graphView.getData() != null) {
                    graphView.clearValues();
                }


            }
            graphView.postDelayed(this, 100);
        }
    };


    private void initGraph() {
        LineData data = new LineData();
        // An empty LineData is installed first so that addEntry always finds data. The sets
        // themselves are made on the first tick.
        data.setDrawValues(true);
        graphView.setData(data);
        graphView.getLegend().setEnabled(true);
        graphView.getLegend().setDrawInside(true);
        graphView.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        graphView.getLegend().setForm(Legend.LegendForm.CIRCLE);


        Description description = new Description();
        description.setText("");
        graphView.setDescription(description);

        XAxis xl = graphView.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(false);
        xl.setEnabled(true);
        xl.enableGridDashedLine(1, 1, 1);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawLabels(true);
        // Each x index is one 100 ms tick, and index 500 is graphStartTime, since 500 history
        // points come before live data. For example, x = 510 gives graphStartTime + 1 s and x =
        // 480 gives graphStartTime − 2 s. The two formulas agree below 500 except at 0, which is
        // read as 1.
        final IAxisValueFormatter xAxisFormatter = new IAxisValueFormatter() {

            private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int x = (int) value;
                long time = graphStartTime + ((x - 500) * 100);
                if (x < 500) {
                    x = x == 0 ? 1 : x;
                    time = graphStartTime - ((500 - x) * 100);

                }
                return dateFormat.format(new Date(time));
            }
        };
        xl.setValueFormatter(xAxisFormatter);
        xl.setLabelCount(3);

        YAxis y = graphView.getAxisLeft();
        y.setTextColor(Color.BLACK);

        y.setDrawGridLines(false);
        y.setGranularity(1f);
        y.setGranularityEnabled(true);
        // Five evenly spaced labels on the left axis. addEntry changes this to six on every tick.
        y.setLabelCount(5, true);
        chartScrolled = false;
        YAxis rightAxis = graphView.getAxisRight();
        rightAxis.setEnabled(false);
        // Removing the callback before posting keeps a repeated initGraph from running two graph
        // loops.
        graphView.removeCallbacks(updateGraph);
        graphView.post(updateGraph);
    }

    /**
     * Pads a new set with 500 copies of its probe's current reading at x = 0 to 499. The chart
     * therefore opens with 50 seconds of flat history, and live points start at 500. Set index 0
     * is probe 1 and index 1 is probe 2, hence probeId + 1.
     */
    private void addInitialEntry(int probeId) {
        LineData data = graphView.getData();
        if (data != null) {
            ILineDataSet initialSet = data.getDataSetByIndex(probeId);
            for (int i = 0; i < 500; i++) {
                data.addEntry(new Entry(initialSet.getEntryCount(), Constants.ALLDEVICES.getTemperature(probeId + 1)), probeId);
            }
        }
    }

    /**
     * Called by updateGraph every 100 ms. It makes any missing sets, appends the latest reading of
     * each probe, refreshes the reading labels, rescales the y axis, and keeps the newest point in
     * view unless the user has paused following.
     */
    private void addEntry(boolean isDualProbe) {
        LineData data = graphView.getData();

        if (data != null) {
            ILineDataSet firstSet = data.getDataSetByIndex(0);
            // A set with fewer than 500 points counts as missing. On the first tick after
            // initGraph or a clear there is none, so a new one is made and padded.
            if (firstSet == null || firstSet.getEntryCount() < 500) {
                firstSet = createSet(0);
                data.addDataSet(firstSet);
                addInitialEntry(0);
            }

            // The second set is only kept up on dual-probe devices.
            if (isDualProbe) {
                ILineDataSet secondSet = data.getDataSetByIndex(1);
                if (secondSet == null || secondSet.getEntryCount() < 500) {
                    secondSet = createSet(1);
                    data.addDataSet(secondSet);
                    addInitialEntry(1);
                }
                data.addEntry(new Entry(secondSet.getEntryCount(), Constants.ALLDEVICES.getTemperature(2)), 1);
                String text = Constants.ALLDEVICES.getTemperature(2) + Constants.ALLDEVICES.getTemperatureUnit();
                // The reading label is a zero-width white limit line. Finding the old label's
                // index and setting the new one there keeps one label per probe in the axis list,
                // instead of adding one per tick.
                int index = -1;
                if (probe2Line != null) {
                    index = graphView.getAxisLeft().getLimitLines().indexOf(probe2Line);
                }
                text += "                   ";
                probe2Line = new LimitLine(Constants.ALLDEVICES.getTemperature(2), text);
                probe2Line.setLineColor(Color.WHITE);
                probe2Line.setLineWidth(0f);
                probe2Line.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                probe2Line.setTextColor(ColorTemplate.JOYFUL_COLORS[1]);
                if (index != -1) {
                    graphView.getAxisLeft().getLimitLines().set(index, probe2Line);
                } else {
                    graphView.getAxisLeft().addLimitLine(probe2Line);

                }
            }
            data.addEntry(new Entry(firstSet.getEntryCount(), Constants.ALLDEVICES.getTemperature(1)), 0);
            int index = -1;
            if (probe1Line != null) {
                index = graphView.getAxisLeft().getLimitLines().indexOf(probe1Line);
            }
            String text = Constants.ALLDEVICES.getTemperature(1) + Constants.ALLDEVICES.getTemperatureUnit();
            probe1Line = new LimitLine(Constants.ALLDEVICES.getTemperature(1), text);
            probe1Line.setLineColor(Color.WHITE);
            probe1Line.setLineWidth(0f);
            probe1Line.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
            probe1Line.setTextColor(ColorTemplate.getHoloBlue());
            if (index != -1) {
                graphView.getAxisLeft().getLimitLines().set(index, probe1Line);
            } else {
                graphView.getAxisLeft().addLimitLine(probe1Line);
            }
            // Six fixed labels, with 20 percent headroom above the top value.
            YAxis axisLeft = graphView.getAxisLeft();
            axisLeft.setLabelCount(6, true);
            // Runs after the limit lines are set. It does nothing while an alarm switch is on or
            // auto-scale is off, because the axis is then fixed.
            updateYAxisLabels(data);
            axisLeft.setSpaceTop(20);
            // Value text is kept off the chart. The visible range is reapplied on every tick, with
            // its minimum taken from xMinRange.
            graphView.setMaxVisibleValueCount(0);
            graphView.notifyDataSetChanged();
            graphView.setVisibleXRangeMaximum(300);
            graphView.setVisibleXRangeMinimum(xMinRange);
            // While following, the view moves to the last x, so the newest entries stay in view.
            if (!chartScrolled) {
                graphView.moveViewToX(data.getEntryCount());
            }
        }
    }

    private void updateYAxisLabels(LineData data) {
        // While any target alarm is on, or auto-scale is off, the fixed 0 to 250 range must stay
        // in place.
        if (probe1Switch.isChecked() || probe2Switch.isChecked() || !Helper.GRAPH_AUTO_SCALE) {
            return;
        }
        // When the data spans under 10 degrees, the axis is widened evenly to exactly 10 around
        // it, clamped at 0. For example, 76 to 80 (gap 4) becomes 73 to 83, and 1 to 3 becomes 0
        // to 7. Otherwise the library's automatic bounds are restored.
        float yAxisGap = data.getYMax() - data.getYMin();
        if (yAxisGap < 10) {
            YAxis axisLeft = graphView.getAxisLeft();
            float maxDifference = 10 - yAxisGap;
            float commonDiff = maxDifference / 2;
            float maxVal = data.getYMax() + commonDiff;
            float minVal = data.getYMin() - commonDiff;
            if (minVal < 0) {
                minVal = 0;
            }
            axisLeft.setAxisMaximum(maxVal);
            axisLeft.setAxisMinimum(minVal);
        } else {
            YAxis axisLeft = graphView.getAxisLeft();
            axisLeft.resetAxisMaximum();
            axisLeft.resetAxisMinimum();
        }
    }

    private LineDataSet createSet(int probeId) {
        // Every call resets graphStartTime, so the time labels are anchored to the most recently
        // made set. Index 0 is the meat set (probe 1) in holo blue, and index 1 is the grill set
        // (probe 2). Each is a filled line without circles or value text.
        graphStartTime = System.currentTimeMillis();
        LineDataSet set = new LineDataSet(null, getString(probeId == 0 ? R.string.meat : R.string.grill));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(probeId == 0 ? ColorTemplate.getHoloBlue() : ColorTemplate.JOYFUL_COLORS[1]);
        set.setDrawCircles(false);
        set.setFillAlpha(65);
        set.setLineWidth(2f);
        set.setDrawFilled(true);
        set.setDrawValues(false);
        set.setFillColor(probeId == 0 ? ColorTemplate.getHoloBlue() : ColorTemplate.JOYFUL_COLORS[1]);
        return set;
    }


    @Override
    public void onDetach() {

        // The three teardown callbacks each stop the polling loops and clear the chart, so the
        // loops stop at whichever runs first. Removing an already removed callback does nothing.
        super.onDetach();
        view.removeCallbacks(updateTemp);
        graphView.clear();
        graphView.removeCallbacks(updateGraph);
        batteryLevelImage.removeCallbacks(updateBattery);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        view.removeCallbacks(updateTemp);
        graphView.clear();
        graphView.removeCallbacks(updateGraph);
        batteryLevelImage.removeCallbacks(updateBattery);
        // The player is released only here, at the end of the fragment's life.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view.removeCallbacks(updateTemp);
        graphView.clear();
        graphView.removeCallbacks(updateGraph);
        batteryLevelImage.removeCallbacks(updateBattery);
        // A timer left running would finish on a detached fragment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void toggleProbe1(boolean enable) {
        // Enables the probe 1 alarm controls at full opacity, or disables them and fades them to
        // 30 percent.
        probe1MinusButton.setEnabled(enable);
        probe1PlusButton.setEnabled(enable);
        probe1TempLayout.setEnabled(enable);
        probe1PlusButton.setAlpha(enable ? 1f : 0.3f);
        probe1MinusButton.setAlpha(enable ? 1f : 0.3f);
        probe1TempLayout.setAlpha(enable ? 1f : 0.3f);
    }

    private void toggleProbe2(boolean enable) {
        probe2MinusButton.setEnabled(enable);
        probe2PlusButton.setEnabled(enable);
        probe2TempLayout.setEnabled(enable);
        probe2PlusButton.setAlpha(enable ? 1f : 0.3f);
        probe2MinusButton.setAlpha(enable ? 1f : 0.3f);
        probe2TempLayout.setAlpha(enable ? 1f : 0.3f);
    }

    private void setupLimitLine2() {
        // Puts probe 2's target line on the axis while its switch is on, black and labelled at the
        // bottom left, replacing any earlier one. When the switch is off, the line is removed
        // instead. setGraphMaxMinY runs in both cases, so the axis bounds follow the switches.
        if (!probe2Switch.isChecked()) {
            setGraphMaxMinY();
            graphView.getAxisLeft().removeLimitLine(limitLine2);
            limitLine2 = null;
            return;
        }
        if (limitLine2 != null) {
            graphView.getAxisLeft().removeLimitLine(limitLine2);
        }
        limitLine2 = new LimitLine(probe2Temp, "2 = " + probe2Temp + Constants.ALLDEVICES.getTemperatureUnit());
        limitLine2.setLineColor(Color.BLACK);
        limitLine2.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
        limitLine2.setLineWidth(2f);
        graphView.getAxisLeft().setDrawLimitLinesBehindData(true);
        graphView.getAxisLeft().addLimitLine(limitLine2);
        setGraphMaxMinY();
    }

    private void setupLimitLine1() {
        // Same as setupLimitLine2 for probe 1, with a red line labelled at the top left.
        if (!probe1Switch.isChecked()) {
            setGraphMaxMinY();
            graphView.getAxisLeft().removeLimitLine(limitLine1);
            limitLine1 = null;
            return;
        }
        if (limitLine1 != null) {
            graphView.getAxisLeft().removeLimitLine(limitLine1);
        }


        limitLine1 = new LimitLine(probe1Temp, "1 = " + probe1Temp + Constants.ALLDEVICES.getTemperatureUnit());
        limitLine1.setLineColor(Color.RED);
        limitLine1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
        limitLine1.setLineWidth(2f);
        graphView.getAxisLeft().setDrawLimitLinesBehindData(true);
        graphView.getAxisLeft().addLimitLine(limitLine1);
        setGraphMaxMinY();

    }

    /**
     * A Celsius value (a probe bound or a preset's target) in the unit shown.
     */
    private static float toShownUnit(float celsius) {
        return Helper.TEMP_IN_CELSIUS ? celsius : Helper.convertToFahrenhiet(celsius);
    }

    private void setGraphMaxMinY() {
        // With either alarm on, the axis is fixed to 0 to 250 °C in the shown unit, which is 32 to
        // 482 in Fahrenheit. With both off and auto-scale on, the library's bounds come back.
        // Without auto-scale, the bounds set earlier stay.
        if (probe1Switch.isChecked() || probe2Switch.isChecked()) {
            float minY = toShownUnit(0);
            float maxY = toShownUnit(250);
            graphView.getAxisLeft().setAxisMinimum(minY);
            graphView.getAxisLeft().setAxisMaximum(maxY);
        } else {
            if (Helper.GRAPH_AUTO_SCALE) {
                graphView.getAxisLeft().resetAxisMinimum();
                graphView.getAxisLeft().resetAxisMaximum();
            }
        }
    }


    private void updateAlarmTempProbe1(boolean changeTemp) {
        // With changeTemp, converts the target into the unit that Helper.TEMP_IN_CELSIUS names, so
        // the flag must already hold the new unit; 86 becomes 30 when switching to Celsius.
        // Without changeTemp, only the label is rewritten. This label puts a space before the
        // unit, unlike the button handlers.
        if (changeTemp) {
            probe1Temp = Helper.roundToFloat(Helper.TEMP_IN_CELSIUS ? Helper.convertToCelsius(probe1Temp) : Helper.convertToFahrenhiet(probe1Temp));
        }
        String tempText = String.valueOf(probe1Temp) + " " + Constants.ALLDEVICES.getTemperatureUnit();
        probe1Temperature.setText(tempText);
    }

    private void updateAlarmTempProbe2(boolean changeTemp) {
        if (changeTemp) {
            probe2Temp = Helper.roundToFloat(Helper.TEMP_IN_CELSIUS ? Helper.convertToCelsius(probe2Temp) : Helper.convertToFahrenhiet(probe2Temp));
        }
        String tempText = String.valueOf(probe2Temp) + " " + Constants.ALLDEVICES.getTemperatureUnit();
        probe2Temperature.setText(tempText);
    }

    private void showTempDialog(final TextView dialogTempView, final int probeid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        final EditText editText = new EditText(getContext());
        String temperatureValue = dialogTempView.getText().toString();
        // The last two characters of the shown text are cut off before it is used as the prefilled
        // number.
        editText.setText(temperatureValue.substring(0, dialogTempView.getText().toString().length() - 2));
        editText.setTextColor(Color.BLACK);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setMaxLines(1);
        editText.setTextSize(PixelUtil.dpToPx(getContext(), 6));
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputText = editText.getText().toString();
                // Input that Helper.validateFloat rejects closes the dialog with nothing changed.
                // Accepted input is rounded into the target, and the label is rebuilt through
                // correctDecimalPoints with the unit appended.
                if (Helper.validateFloat(inputText)) {
                    if (probeid == 1) {
                        probe1Temp = Helper.roundToFloat(Float.valueOf(inputText));
                    } else {
                        probe2Temp = Helper.roundToFloat(Float.valueOf(inputText));
                    }


                    inputText = String.valueOf(Helper.roundToFloat(Float.valueOf(Helper.correctDecimalPoints(inputText))));
                    inputText += Constants.ALLDEVICES.getTemperatureUnit();
                    dialogTempView.setText(inputText);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * Toggle the description text and probe view on first button clicked
     */
    private void toggleProbe() {
        // Only dual-probe devices switch. Each call flips probeId between 1 and 2, updates both
        // icons and labels, and publishes the choice in Constants.SELECTED_PROBE. The big reading
        // follows on the next updateTemp pass.
        if (Constants.ALLDEVICES.isDualProbe()) {
            if (probeId == 1) {
                probeId = 2;
                probeIcon.setImageResource(R.drawable.livecooking_secondprobe);
                expandedProbeIcon.setImageResource(R.drawable.livecooking_secondprobe);
                meatOrGrillText.setText(getString(R.string.grill));
                expandedMeatOrGrillText.setText(R.string.grill);
                Log.e("Probe", "setting probe to livecooking_firstprobe with selected probe 2");
            } else {
                probeId = 1;
                probeIcon.setImageResource(R.drawable.livecooking_firstprobe);
                expandedProbeIcon.setImageResource(R.drawable.livecooking_firstprobe);
                meatOrGrillText.setText(R.string.meat);
                expandedMeatOrGrillText.setText(R.string.meat);
                Log.e("Probe", "setting probe to livecooking_secondprobe with selected probe 1");
            }
            Constants.SELECTED_PROBE = probeId;
        }
    }

    private void toggleGraphExpandedView(int state) {
        // Opens (VISIBLE) or closes (INVISIBLE) the expanded panel in graph mode. Either way, the
        // alarm and timer panels are hidden, the icons reset, and the main buttons take the
        // opposite visibility to the panel.
        expandedViewLayout.setVisibility(state);
        expandedGraphView.setVisibility(state);
        graphView.setVisibility(state);
        alarmLayout.setVisibility(View.INVISIBLE);
        timerLayout.setVisibility(View.INVISIBLE);
        extendedTimerIcon.setImageResource(R.drawable.livecooking_timer_icon);
        extendedAlarmIcon.setImageResource(R.drawable.livecooking_alarm_icon);
        expandedSettingsView.setVisibility(View.GONE);
        timerRunningLayout.setVisibility(View.GONE);
        expandedViewHeaderText.setText(getString(R.string.temperatureGraph));
        mainBottomBtnLayout.setVisibility(state != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);

        // Clearing the data makes the next graph tick rebuild the sets with fresh 500-point
        // histories and a new graphStartTime.
        if (graphView.getData() != null) {
            graphView.clearValues();
        }

        // These bounds can be overridden just below: setupLimitLine1 and setupLimitLine2 call
        // setGraphMaxMinY, which pins 0 to 250 °C in the shown unit whenever an alarm switch is on.
        if (Helper.GRAPH_AUTO_SCALE) {
            graphView.getAxisLeft().resetAxisMaximum();
            graphView.getAxisLeft().resetAxisMinimum();
        } else {
            graphView.getAxisLeft().setAxisMinimum(toShownUnit(0));
            graphView.getAxisLeft().setAxisMaximum(toShownUnit(250));
        }
        // Target lines are rebuilt here from the current targets, so they show the values set when
        // the graph was last opened or closed.
        setupLimitLine2();
        setupLimitLine1();
        // In recipe mode, the details area shrinks to 140 dp while a panel is open and returns to
        // 200 dp when it closes.
        if (fragmentState == 1) {//recipe
            updateRecipeDetailsListViewHeight(state);
        }
    }

    private void toggleAlarmExpandedView(int state) {
        // Opens the panel in alarm mode. The chart is hidden behind the alarm controls, the
        // settings icon is shown, and the alarm icon is marked selected.
        expandedViewLayout.setVisibility(state);
        expandedGraphView.setVisibility(state);
        graphView.setVisibility(View.INVISIBLE);
        alarmLayout.setVisibility(state);
        timerLayout.setVisibility(View.INVISIBLE);
        expandedSettingsView.setVisibility(View.VISIBLE);
        extendedTimerIcon.setImageResource(R.drawable.livecooking_timer_icon);
        extendedAlarmIcon.setImageResource(R.drawable.livecooking_alarmselected);
        timerRunningLayout.setVisibility(View.GONE);
        expandedViewHeaderText.setText(getString(R.string.quickTemperatureRecipe));
        mainBottomBtnLayout.setVisibility(state != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        if (fragmentState == 1) {//recipe
            updateRecipeDetailsListViewHeight(state);
        }
    }

    private void toggleTimerExpandedView(int state) {
        // Opens the panel in timer mode. It shows the countdown while isTimerRunning is set and
        // the pickers otherwise, and the other layout is GONE.
        expandedViewLayout.setVisibility(state);
        expandedGraphView.setVisibility(state);
        graphView.setVisibility(View.INVISIBLE);
        alarmLayout.setVisibility(View.INVISIBLE);
        if (isTimerRunning) {
            timerRunningLayout.setVisibility(state);
            timerLayout.setVisibility(View.GONE);
        } else {
            timerLayout.setVisibility(state);
            timerRunningLayout.setVisibility(View.GONE);
        }
        expandedSettingsView.setVisibility(View.VISIBLE);
        extendedTimerIcon.setImageResource(R.drawable.livecooking_timerselected);
        extendedAlarmIcon.setImageResource(R.drawable.livecooking_alarm_icon);
        expandedViewHeaderText.setText(getString(R.string.quickTimeRecipe));
        mainBottomBtnLayout.setVisibility(state != View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        if (fragmentState == 1) {//recipe
            updateRecipeDetailsListViewHeight(state);
        }
    }


    private void updateForPresetCooking(Bundle bundle) {
        // Arms both alarms, whose listeners enable the controls. It then sets probe 2 to the grill
        // temperature and probe 1 to the meat temperature from the arguments (Celsius, converted
        // to the shown unit and rounded), and opens the alarm panel. A missing key gives 0.
        probe1Switch.setChecked(true);
        probe2Switch.setChecked(true);
        float grillTemp = Helper.roundToFloat(toShownUnit(bundle.getFloat("grillTemp")));
        probe2Temp = grillTemp;
        String value = grillTemp + Constants.ALLDEVICES.getTemperatureUnit();
        probe2Temperature.setText(value);
        float meatTemp = Helper.roundToFloat(toShownUnit(bundle.getFloat("meatTemp")));
        probe1Temp = meatTemp;
        value = meatTemp + Constants.ALLDEVICES.getTemperatureUnit();
        probe1Temperature.setText(value);
        toggleAlarmExpandedView(View.VISIBLE);
    }

    private void openPresetFragment() {
        // Adds the presets screen on top of this one with the same slide animations and a
        // back-stack entry, as the right menu does.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new PresetsFragment();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void updateForRecipeCooking(ParseObject parseObject, View view) {

        // Binds the recipe views, fills them from the ParseObject, and switches the screen from
        // the search header to recipe details. normalTextColor is captured before any
        // highlighting, and showBottomTabLayout binds the count texts that updateSelectionColor
        // colours, so both must run first. The directions tab starts selected, with the steps
        // shown.
        mainImageView = (ImageView) view.findViewById(R.id.livecooking_recipe_bg);
        userNameText = (TextView) view.findViewById(R.id.livecooking_recipe_userName);
        userProfile = (CircleImageView) view.findViewById(R.id.livecooking_recipe_userCircleImage);

        detailListViewLayout = view.findViewById(R.id.livecooking_recipe_ingredientDurationAndStepsDetail);
        userDetailsLayout = view.findViewById(R.id.livecooking_recipe_userNameLayout);
        ingredientListViewLayout = view.findViewById(R.id.livecooking_recipe_ingredientListLayout);
        bottomTabLayout = view.findViewById(R.id.livecooking_recipe_ingredientLayout);
        ingredientList = (ListView) view.findViewById(R.id.livecooking_recipe_ingredientList);
        stepsGridLayout = view.findViewById(R.id.livecooking_recipe_stepsListLayout);
        stepsGridView = (GridView) view.findViewById(R.id.livecooking_recipe_stepsGridView);
        stepsDetailText = (TextView) view.findViewById(R.id.livecooking_recipe_steps_nameText);
        stepsScrollView = (ScrollView) view.findViewById(R.id.livecooking_recipe_stepsScrollView);
        durationListLayout = view.findViewById(R.id.livecooking_recipe_durationListLayout);
        durationListView = (ListView) view.findViewById(R.id.livecooking_recipe_durationList);
        ingredientTopText = (TextView) view.findViewById(R.id.livecooking_recipe_ingredientTopText);
        ingredientBottomText = (TextView) view.findViewById(R.id.livecooking_recipe_ingredientBottomText);
        stepsBottomText = (TextView) view.findViewById(R.id.livecooking_recipe_directionBottomText);
        stepsTopText = (TextView) view.findViewById(R.id.livecooking_recipe_directionTopText);
        durationBottomText = (TextView) view.findViewById(R.id.livecooking_recipe_durationBottomText);
        durationTopText = (TextView) view.findViewById(R.id.livecooking_recipe_durationTopText);
        normalTextColor = stepsTopText.getCurrentTextColor();
        OverScrollDecoratorHelper.setUpOverScroll(stepsScrollView);


        updateTitle(view, parseObject);
        updateUser(view, parseObject);
        updateMainImage(parseObject.getList("images"));
        showBottomTabLayout(view, parseObject);
        updateListView(parseObject);
        updateDurationDataModel(parseObject);
        updateStepsGridView(view, parseObject);
        // Starts at the 200 dp closed height.
        updateRecipeDetailsListViewHeight(View.INVISIBLE);
        updateSelectionColor(stepsCountText, stepsBottomText, stepsTopText);
        searchText.setVisibility(View.GONE);
        mainHeaderText.setVisibility(View.GONE);
        subHeaderText.setVisibility(View.GONE);
        detailListViewLayout.setVisibility(View.VISIBLE);
        userDetailsLayout.setVisibility(View.VISIBLE);
        bottomTabLayout.setVisibility(View.VISIBLE);
        mainImageView.setVisibility(View.VISIBLE);
        recipeTitleText.setVisibility(View.VISIBLE);
        ingredientListViewLayout.setVisibility(View.GONE);

        stepsScrollView.setVisibility(View.VISIBLE);
        durationListLayout.setVisibility(View.GONE);

    }

    private void showBottomTabLayout(View view, ParseObject parseObject) {
        // Needs ingredients and steps lists on the object, since their sizes are read directly.
        // duration is stored in seconds and shown as minutes.
        ingredientCountText = (TextView) view.findViewById(R.id.livecooking_recipe_ingredientCountText);
        List<ParseObject> ingredients = parseObject.getList("ingredients");
        ingredientCountText.setText(String.valueOf(ingredients.size()));

        stepsCountText = (TextView) view.findViewById(R.id.livecooking_recipe_directionCountText);
        List<ParseObject> steps = parseObject.getList("steps");
        stepsCountText.setText(String.valueOf(steps.size()));

        durationText = (TextView) view.findViewById(R.id.livecooking_recipe_durationText);
        int duration = parseObject.getInt("duration") / 60;
        String durationString = "00:" + duration;
        // Up to 60 minutes shows "00:" plus the minutes, so 45 gives 00:45. Above that it shows
        // zero-padded hours and minutes, so 150 gives 02:30 and 605 gives 10:05.
        if (duration > 60) {
            int minutes = duration;
            int hours = minutes / 60;
            minutes = minutes % 60;
            String hoursString = String.valueOf(hours);
            if (hoursString.length() == 1) {
                hoursString = "0" + hoursString;
            }
            String minutesString = String.valueOf(minutes);
            if (minutesString.length() == 1) {
                minutesString = "0" + minutesString;
            }
            durationString = hoursString + ":" + minutesString;
        }
        durationText.setText(durationString);


        //click events
        view.findViewById(R.id.livecooking_recipe_ingredientTabLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab shows its own panel, hides the other two, and moves the green highlight
                // to its three texts.
                ingredientListViewLayout.setVisibility(View.VISIBLE);
                stepsScrollView.setVisibility(View.GONE);
                durationListLayout.setVisibility(View.GONE);
                updateSelectionColor(ingredientCountText, ingredientBottomText, ingredientTopText);
            }
        });
        view.findViewById(R.id.livecooking_recipe_directionsTabLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingredientListViewLayout.setVisibility(View.GONE);
                stepsScrollView.setVisibility(View.VISIBLE);
                durationListLayout.setVisibility(View.GONE);
                updateSelectionColor(stepsCountText, stepsBottomText, stepsTopText);
            }
        });
        view.findViewById(R.id.livecooking_recipe_durationTabLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingredientListViewLayout.setVisibility(View.GONE);
                stepsScrollView.setVisibility(View.GONE);
                durationListLayout.setVisibility(View.VISIBLE);
                updateSelectionColor(durationTopText, durationBottomText, durationText);
            }
        });
    }

    private void updateSelectionColor(TextView countText, TextView bottomText, TextView topText) {
        // Resets all nine tab texts to the captured normal colour, then colours the three given
        // ones light green.
        ingredientTopText.setTextColor(normalTextColor);
        ingredientBottomText.setTextColor(normalTextColor);
        ingredientCountText.setTextColor(normalTextColor);
        stepsCountText.setTextColor(normalTextColor);
        stepsBottomText.setTextColor(normalTextColor);
        stepsTopText.setTextColor(normalTextColor);
        durationText.setTextColor(normalTextColor);
        durationBottomText.setTextColor(normalTextColor);
        durationTopText.setTextColor(normalTextColor);
        countText.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGreen));
        bottomText.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGreen));
        topText.setTextColor(ContextCompat.getColor(getContext(), R.color.lightGreen));
    }

    private void updateMainImage(List<ParseObject> images) {
        // Fetches each image object in the background. Only those with isMain set are loaded into
        // the main image, so if there is more than one, the last to load is shown. Fetch and load
        // failures leave the image unchanged.
        if (images != null) {
            for (ParseObject objectMainImage : images) {
                objectMainImage.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            if (object.getBoolean("isMain")) {
                                final ParseFile document = object.getParseFile("imageData");
                                if (document != null) {
                                    Picasso.with(getContext()).load(document.getUrl()).into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            mainImageView.setImageBitmap(bitmap);
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {

                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    });
                                }

                            }
                        }
                    }
                });
            }
        }
    }

    private void updateTitle(View view, ParseObject parseObject) {

        recipeTitleText = (TextView) view.findViewById(R.id.livecooking_recipe_title);
        recipeTitleText.setText(parseObject.getString("name"));
    }

    private void updateUser(View view, ParseObject parseObject) {
        ((TextView) view.findViewById(R.id.livecooking_recipe_likesCountText)).setText(String.valueOf(parseObject.getInt("numberOfLikes")));

        ((TextView) view.findViewById(R.id.livecooking_recipe_reviewCountText)).setText(String.valueOf(parseObject.getInt("numberOfReviews")));
        if (parseObject.getBoolean("isImported")) {
            userNameText.setText(getString(R.string.byOnceUponAChef));
            userProfile.setImageResource(R.drawable.recipe_onceuponachef);
        } else {
            String userId = parseObject.getString("parent");
            ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
            userQuery.whereEqualTo("objectId", userId);
            userQuery.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> objects, ParseException e) {
                    if (e == null && objects.size() > 0) {
                        ParseObject user = objects.get(0);
                        String userName = "by " + user.getString("name");
                        userNameText.setText(userName);
                        ParseFile document = user.getParseFile("photo");
                        if (document != null) {
                            Picasso.with(getContext())
                                    .load(document.getUrl())
                                    .placeholder(R.drawable.user_placeholder)
                                    .error(R.drawable.user_placeholder)
                                    .into(userProfile);
                        }

                    }
                }
            });

        }
    }

    private void updateListView(ParseObject parseObject) {
        // Ingredients are fetched one by one, and each is added to the adapter when its own fetch
        // returns. Failed fetches are skipped.
        OverScrollDecoratorHelper.setUpOverScroll(ingredientList);
        final RecipeIngredientListAdapter recipeIngredientListAdapter = new RecipeIngredientListAdapter(getContext());
        ingredientList.setAdapter(recipeIngredientListAdapter);

        List<ParseObject> objects = parseObject.getList("ingredients");
        if (objects != null) {
            for (ParseObject object : objects) {
                object.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            recipeIngredientListAdapter.addIngredientModel(new RecipeIngredientDataModel(object));

                        }
                    }
                });
            }
        }

    }

    private void updateDurationDataModel(final ParseObject parseObject) {
        // The first row spans the whole recipe, with order -1 and 0 to total minutes. Each step
        // longer than 60 s then adds a segment that starts where the previous one ended, in the
        // order the fetches return. For example, steps of 600 s and 300 s give 0 to 10 and 10 to
        // 15 against the total.
        final List<DurationDataModel> durationDataModels = new ArrayList<>();
        final int duration = parseObject.getInt("duration") / 60;
        durationDataModels.add(new DurationDataModel(-1, 0, duration, duration));
        final RecipeDurationListAdapter recipeDurationListAdapter = new RecipeDurationListAdapter(getContext());
        durationListView.setAdapter(recipeDurationListAdapter);
        recipeDurationListAdapter.updateModels(durationDataModels);
        recipeDurationListAdapter.notifyDataSetChanged();
        List<ParseObject> objects = parseObject.getList("steps");
        if (objects != null) {
            // start is a field because the callbacks advance it. It is reset here for each recipe.
            start = 0;
            for (ParseObject object : objects) {
                object.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null && object.getInt("duration") > 60) {
                            int minutes = object.getInt("duration") / 60;
                            int order = object.getInt("order");
                            DurationDataModel model = new DurationDataModel(order, start, start + minutes, duration);
                            start += minutes;
                            durationDataModels.add(model);
                            recipeDurationListAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        }
    }

    /**
     * Running end, in minutes, of the last duration segment added by updateDurationDataModel.
     */
    int start = 0;

    private void updateRecipeDetailsListViewHeight(int state) {
        // Uses 140 dp with a panel open and 200 dp otherwise, converted to pixels and rounded by
        // adding 0.5. At density 2.0 that gives 280 or 400 px.
        float px;
        if (state == View.VISIBLE) {
            px = 140 * (getResources().getDisplayMetrics().density);
            detailListViewLayout.getLayoutParams().height = (int) (px + 0.5f);
        } else {
            px = 200 * (getResources().getDisplayMetrics().density);
            detailListViewLayout.getLayoutParams().height = (int) (px + 0.5f);
        }

        detailListViewLayout.requestLayout();
        stepsGridView.requestLayout();
    }

    private void updateStepsGridView(View view, ParseObject parseObject) {
        // Steps are fetched and added as each fetch returns. The step with order 0 fills the
        // detail text, so it shows first whatever order the fetches finish in.
        List<ParseObject> objects = parseObject.getList("steps");
        final LiveCookingRecipeStepsAdapter adapter = new LiveCookingRecipeStepsAdapter(getContext(), stepsDetailText);
        stepsGridView.setAdapter(adapter);
        if (objects != null) {
            for (ParseObject object : objects) {
                object.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (e == null) {
                            adapter.addRecipeStepsModel(new RecipeStepsDataModel(object));
                            if (object.getInt("order") == 0) {
                                stepsDetailText.setText(object.getString("stepDescription"));
                            }

                        }
                    }
                });
            }
        }
    }

    private void updateTimerScreen() {
        // Each hour label drops its last character and gets a space and the localized hours word.
        // The hour picker's maximum is length − 2, so the last label is never selectable. Neither
        // picker wraps, and both start at 0.
        String[] hours = getResources().getStringArray(R.array.hours);
        for (int i = 0; i < hours.length; i++) {
            hours[i] = hours[i].substring(0, hours[i].length() - 1) + " " + getString(R.string.hours);
        }
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hours.length - 2);
        hourPicker.setDisplayedValues(hours);
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setValue(0);

        String[] minutes = getResources().getStringArray(R.array.minutes);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minutes.length - 1);
        minutePicker.setDisplayedValues(minutes);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setValue(0);
    }

    private void startTimer() {
        // Picker values are indexes, so values 1 and 30 give 3,600,000 + 1,800,000 = 5,400,000 ms.
        // A total of zero creates no timer. Ticks come once a second.
        long milliSeconds = (hourPicker.getValue() * 60 * 60 * 1000) + minutePicker.getValue() * 60 * 1000;
        if (milliSeconds > 0) {
            countDownTimer = new CountDownTimer(milliSeconds, 1000) {
                @Override
                public void onTick(long millis) {
                    // Splits the remaining time into hours, minutes within the hour and seconds
                    // within the minute, so 5,399,000 ms shows 01:29:59.
                    String time = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(millis),
                            TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                            TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
                    timerRunningText.setText(time);
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the flag is cleared and the panel is redrawn with
                    // the pickers. The selected alarm then plays with the timer message.
                    countDownTimer.cancel();
                    isTimerRunning = false;
                    toggleTimerExpandedView(View.VISIBLE);
                    playAlarm(alarms[Helper.SELECTED_ALARM], getString(R.string.timerAlarmString));
                }
            };
            countDownTimer.start();
        }
    }

    private void playAlarm(String alarmName, final String message) {
        // Plays an alarm asset once and then, if message is not empty, shows it in a dialog. The
        // preview buttons pass an empty message, so they only play. Any failure in opening or
        // playing is printed, and the alarm is skipped.
        Log.e("Alarm", "Playing alarm");
        try {
            // The earlier player, stopped first if it is still playing, is released before a new
            // one takes its place.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // Assets are read through a descriptor with offset and length, since an asset is a
            // range inside the app package. The descriptor is closed once the data source is set.
            AssetFileDescriptor descriptor = getActivity().getAssets().openFd(alarmName);
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            // prepare blocks until the sound is ready. It then plays once at full volume without
            // looping.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!message.equals("")) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.alarm));
                        builder.setMessage(message);
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAlarmForProbeTemperatureReached() {
        // An alarm fires when the reading equals the target or has crossed it, upward or downward,
        // since the last check. Firing turns the switch off, and its listener disables the
        // controls and resets the last reading. The method then returns, so probe 2 waits for the
        // next pass. Otherwise the reading is stored for next time.
        String alarmText = "";
        if (probe1Switch.isChecked()) {
            if (previousTemp1 == 0) {
                previousTemp1 = Constants.ALLDEVICES.getTemperature(1);
            }
            float currTemp = Constants.ALLDEVICES.getTemperature(1);
            // For example, with target 60, last reading 58.5 and current reading 60.5: 60 < 60.5
            // and 60 > 58.5, so the upward branch fires.
            if (probe1Temp == currTemp) {
                probe1Switch.setChecked(false);
                alarmText = getString(R.string.temperatureAlarm) + " " + getString(R.string.probe1);
                playAlarm(alarms[Helper.SELECTED_ALARM], alarmText);
                return;
            } else if (probe1Temp < currTemp && probe1Temp > previousTemp1) {
                probe1Switch.setChecked(false);
                alarmText = getString(R.string.temperatureAlarm) + " " + getString(R.string.probe1);
                playAlarm(alarms[Helper.SELECTED_ALARM], alarmText);
                return;
            } else if (probe1Temp > currTemp && probe1Temp < previousTemp1) {
                probe1Switch.setChecked(false);
                alarmText = getString(R.string.temperatureAlarm) + " " + getString(R.string.probe1);
                playAlarm(alarms[Helper.SELECTED_ALARM], alarmText);
                return;
            } else {
                previousTemp1 = currTemp;
            }

        }
        if (probe2Switch.isChecked()) {
            if (previousTemp2 == 0) {
                previousTemp2 = Constants.ALLDEVICES.getTemperature(2);
            }
            float currTemp = Constants.ALLDEVICES.getTemperature(2);
            if (probe2Temp == currTemp) {
                probe2Switch.setChecked(false);
                alarmText = getString(R.string.temperatureAlarm) + " " + getString(R.string.probe2);
                playAlarm(alarms[Helper.SELECTED_ALARM], alarmText);
                return;
            } else if (probe2Temp < currTemp && probe2Temp > previousTemp2) {
                probe2Switch.setChecked(false);
                alarmText = getString(R.string.temperatureAlarm) + " " + getString(R.string.probe2);
                playAlarm(alarms[Helper.SELECTED_ALARM], alarmText);
                return;
            } else if (probe2Temp > currTemp && probe2Temp < previousTemp2) {
                probe2Switch.setChecked(false);
                alarmText = getString(R.string.temperatureAlarm) + " " + getString(R.string.probe2);
                playAlarm(alarms[Helper.SELECTED_ALARM], alarmText);
                return;
            } else {
                previousTemp2 = currTemp;
            }

        }
    }

    private void showAlarmSettingsDialog() {
        // The header reads differently when the dialog is opened from the alarm panel. The tick
        // marks the stored choice. Tapping a row stores a new index through
        // Helper.updateAlarmSetting and moves the tick, and each play button previews its sound
        // with no dialog.
        final Dialog alarmSettingsDialog = new Dialog(getContext());
        alarmSettingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (alarmSettingsDialog.getWindow() != null) {
            alarmSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = View.inflate(getContext(), R.layout.dialog_alarmsettings, null);
        if (alarmExpanded) {
            ((TextView) view.findViewById(R.id.alarmsettings_header)).setText(getString(R.string.whenTemperatureAlarm));
        }
        view.findViewById(R.id.alarmSetting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmSettingsDialog.dismiss();
            }
        });
        final View play1 = view.findViewById(R.id.alarmSetting_play1Layout);
        final View play2 = view.findViewById(R.id.alarmSetting_play2Layout);
        final View play3 = view.findViewById(R.id.alarmSetting_play3Layout);
        final View tickIcon1 = view.findViewById(R.id.alarmSettings_tick1);
        final View tickIcon2 = view.findViewById(R.id.alarmSettings_tick2);
        final View tickIcon3 = view.findViewById(R.id.alarmSettings_tick3);

        switch (Helper.SELECTED_ALARM) {
            case 0:
                tickIcon1.setVisibility(View.VISIBLE);
                break;
            case 1:
                tickIcon2.setVisibility(View.VISIBLE);
                break;
            case 2:
                tickIcon3.setVisibility(View.VISIBLE);
                break;

        }

        play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.updateAlarmSetting(getActivity(), 0);
                tickIcon1.setVisibility(View.VISIBLE);
                tickIcon2.setVisibility(View.INVISIBLE);
                tickIcon3.setVisibility(View.INVISIBLE);

            }
        });
        play2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickIcon1.setVisibility(View.INVISIBLE);
                tickIcon2.setVisibility(View.VISIBLE);
                tickIcon3.setVisibility(View.INVISIBLE);
                Helper.updateAlarmSetting(getActivity(), 1);
            }
        });
        play3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickIcon1.setVisibility(View.INVISIBLE);
                tickIcon2.setVisibility(View.INVISIBLE);
                tickIcon3.setVisibility(View.VISIBLE);
                Helper.updateAlarmSetting(getActivity(), 2);
            }
        });

        //listener on play button clicks
        View playBtn1 = view.findViewById(R.id.alarmSetting_playBtn1);
        final View playBtn2 = view.findViewById(R.id.alarmSetting_playBtn2);
        View playBtn3 = view.findViewById(R.id.alarmSetting_playBtn3);

        playBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAlarm(alarms[0], "");
            }
        });
        playBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAlarm(alarms[1], "");
            }
        });
        playBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAlarm(alarms[2], "");
            }
        });
        alarmSettingsDialog.setContentView(view);
        alarmSettingsDialog.show();
    }

    private void setAnimationForGraphPauseButton() {
        // Two 500 ms fades between full and 20 percent opacity restart each other while
        // chartScrolled is set. Once it clears, the next end hides the button. Each call makes new
        // animations.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.2f);
        fadeOutAnimation.setDuration(500);

        fadeInAnimation = new AlphaAnimation(0.2f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (chartScrolled) {
                    graphPausedButton.startAnimation(fadeInAnimation);
                } else {
                    graphPausedButton.clearAnimation();
                    graphPausedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (chartScrolled) {
                    graphPausedButton.startAnimation(fadeOutAnimation);
                } else {
                    graphPausedButton.clearAnimation();
                    graphPausedButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        graphPausedButton.startAnimation(fadeOutAnimation);

    }

    /**
     * Opens the search results in a category list, with id 0 for the generic title.
     */
    private void showSearchedList(ArrayList<ParseObject> finalList) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        RecipeCategoryListFragment recipeCategoryList = new RecipeCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("objects", finalList);
        bundle.putInt("id", 0);
        recipeCategoryList.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        // Added on top with a back-stack entry, so Back returns to this screen.
        transaction.add(R.id.fragmentFrame, recipeCategoryList, recipeCategoryList.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }
}

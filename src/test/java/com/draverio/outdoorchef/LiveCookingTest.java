/*
 * Exercises the live cooking screen under Robolectric with a simulated temperature probe whose
 * readings are fed into Constants.ALLDEVICES. The local run and waitFor helpers advance the shadow
 * system clock and then run single looper tasks; waitFor also gives up after 60 s of wall-clock
 * time. Each test opens its own activity through openLiveCooking, so static Helper flags set at
 * the start of a test are in place when the screen opens. Checks cover the reading display, unit
 * switch, offset and background notification, a fixed graph axis, the probe alarm and the timer
 * alarm. The search test seeds a shared recipe over REST and follows it from the search list
 * through the recipe detail into recipe mode.
 */
package com.draverio.outdoorchef;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draverio.icblue_library.ICBlueDevice;
import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.datamodel.RecipeStepsDataModel;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryListFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeFragment;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live cooking screen: reading and graph, temperature alarm, timer, search and recipe mode.
 * LiveCookingFragment re-posts its reading loop with no delay, so while it is shown the looper's
 * idleFor never reaches a later time: these tests run it task by task and move the clock
 * themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCookingTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * One probe object for the test; reading passes this same instance on both calls.
     */
    private final ICBlueDevice probe =
            new ICBlueDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AB:CD:EF"));

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The host decodes the tones; Robolectric's player only needs their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Moves the clock on by ms, then runs the tasks that are due. */
    private static void run(long ms) {
        // The clock moves first so delayed tasks become due, and then at most 20 tasks run; the
        // bound stops the loop even though the reading loop keeps posting new tasks.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        for (int i = 0; i < 20; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Runs the looper task by task, 10 ms of clock at a time, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline in wall-clock milliseconds, 60 s ahead, kept separate from the shadow clock
        // that the loop advances.
        long end = System.nanoTime() / 1000000 + 60000;
        while (!condition.call()) {
            if (System.nanoTime() / 1000000 > end)
                throw new AssertionError("timed out waiting");
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // The condition is checked again between single tasks, so the loop stops as soon as it
            // holds and later tasks stay queued.
            for (int i = 0; i < 20 && !condition.call(); i++)
                shadowOf(Looper.getMainLooper()).runOneTask();
            // The real sleep lets work on other threads, such as network fetches, progress between
            // rounds.
            Thread.sleep(5);
        }
    }

    private LiveCookingFragment top() {
        // The fragment is found by its class-name tag and is null before it has been added.
        return (LiveCookingFragment) activity.getSupportFragmentManager().findFragmentByTag(LiveCookingFragment.class.getName());
    }

    /** The home tile "get started" opens live cooking. */
    private View openLiveCooking() throws Exception {
        controller = TestSupport.launch(true);
        activity = controller.get();
        activity.findViewById(R.id.mainfragment_getStartedLayout).performClick();
        waitFor(() -> top() != null && top().getView() != null);
        return top().getView();
    }

    /** A reading as MainActivity's BLE callback delivers it (the first sighting only registers). */
    private void reading(double celsius) {
        Constants.ALLDEVICES.updateNonPairableDevice(probe, "Grillville EZ", 241, 80, 0, -60, celsius, "0", "1.0");
        Constants.ALLDEVICES.updateNonPairableDevice(probe, "Grillville EZ", 241, 80, 0, -60, celsius, "0", "1.0");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String alarmMessage() throws Exception {
        // The test waits until the latest dialog is showing, then reads the text of its standard
        // message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void readingIsShownGraphedAndSwitchesUnit() throws Exception {
        View view = openLiveCooking();
        // Before any reading arrives, the probe-not-connected layout is visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.livecooking_probeNotConnectedLayout).getVisibility());

        reading(25.5);
        // 5.1 s of clock passes before the test polls for the battery icon and the first chart
        // data set.
        run(5100);
        LineChart chart = view.findViewById(R.id.livecooking_graphView);
        waitFor(() -> view.findViewById(R.id.livecooking_batteryImageView).getVisibility() == View.VISIBLE
                && chart.getData().getDataSetByIndex(0) != null);
        // 25.5 is split into the integer part and the first decimal across two text views.
        assertEquals("25", text(view, R.id.livecooking_temperatureValueText));
        assertEquals("5", text(view, R.id.livecooking_temperatureDecimalText));
        assertEquals("℃", text(view, R.id.livecooking_degreeValueText));

        ILineDataSet meat = chart.getData().getDataSetByIndex(0);
        // The meat series must hold more than 500 points, and its newest point must equal the
        // reading.
        assertTrue(meat.getEntryCount() > 500);
        assertEquals(25.5f, meat.getEntryForIndex(meat.getEntryCount() - 1).getY(), 0.01f);
        boolean labelled = false;
        // At least one left-axis limit line must be labelled with the reading in the current unit.
        for (LimitLine line : chart.getAxisLeft().getLimitLines())
            labelled |= line.getLabel().equals("25.5℃");
        assertTrue(labelled);

        view.findViewById(R.id.livecooking_degreeValueText).performClick();
        run(10);
        // Tapping the unit switches to Fahrenheit: 25.5 × 9/5 + 32 = 77.9, shown as 77 and 9.
        assertEquals("77", text(view, R.id.livecooking_temperatureValueText));
        assertEquals("9", text(view, R.id.livecooking_temperatureDecimalText));
        assertEquals("℉", text(view, R.id.livecooking_degreeValueText));

        // With an offset the sum is rounded to one decimal (77.9 + 0.3 is 78.200005 as floats);
        // the background notification shows the same.
        Helper.TEMPERATURE_OFFSET = 0.3f;
        run(10);
        assertEquals("78", text(view, R.id.livecooking_temperatureValueText));
        assertEquals("2", text(view, R.id.livecooking_temperatureDecimalText));
        controller.pause();
        // With the activity paused, a reading delivered straight to onEZDataReceived posts
        // notification 0, whose text carries the offset value in Fahrenheit.
        activity.onEZDataReceived(probe, 80, 0, -60, 0, 25.5, "0", "1.0");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Current Temperature 78.2℉", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
    }

    @Test
    public void graphAxisStaysFixedWithAutoScaleOff() throws Exception {
        // These static flags are set before the activity is launched, so the screen has them from
        // the moment it opens.
        Helper.GRAPH_AUTO_SCALE = false;
        Helper.TEMP_IN_CELSIUS = false;
        View view = openLiveCooking();
        reading(130.0);
        view.findViewById(R.id.livecooking_smallGraphBtn).performClick();
        LineChart chart = view.findViewById(R.id.livecooking_graphView);
        waitFor(() -> chart.getData().getDataSetByIndex(0) != null);
        run(300);
        // 0 to 250 ℃ in the shown unit, so the 266 ℉ reading is on the chart.
        assertEquals(32f, chart.getAxisLeft().getAxisMinimum(), 0f);
        // 32 and 482 are 0 ℃ and 250 ℃ converted with × 9/5 + 32, which shows the axis stays in
        // range even though auto-scale is off.
        assertEquals(482f, chart.getAxisLeft().getAxisMaximum(), 0f);
    }

    @Test
    public void alarmFiresWhenTheReadingReachesTheTarget() throws Exception {
        View view = openLiveCooking();
        reading(25.0);
        view.findViewById(R.id.livecooking_alarmIconBtn).performClick();
        SwitchCompat probe1 = view.findViewById(R.id.livecooking_alarmLayout_probe1Switch);
        probe1.performClick();
        // The 86 default target is taken as Fahrenheit: 30.0 ℃, one step up gives 31.0.
        view.findViewById(R.id.livecooking_alarmLayout_probe1PlusBtn).performClick();
        assertEquals("31.0℃", text(view, R.id.livecooking_alarmLayout_probe1Temp));
        // The switch stays on while the reading, 25.0, is below the 31.0 target.
        run(100);
        assertTrue(probe1.isChecked());

        // A reading equal to the target raises the alarm dialog and turns the probe switch off.
        reading(31.0);
        assertEquals("Target temperature reached: Probe 1", alarmMessage());
        assertFalse(probe1.isChecked());
    }

    @Test
    public void timerRunsOutAndRingsTheAlarm() throws Exception {
        View view = openLiveCooking();
        view.findViewById(R.id.livecooking_timerIconBtn).performClick();
        ((NumberPicker) view.findViewById(R.id.livecooking_timer_minutePicker)).setValue(1);
        view.findViewById(R.id.livecooking_timerStartBtn).performClick();
        // Halfway through the minute, the timer is still running and its text starts with 00:00:.
        run(30000);
        run(10);
        assertEquals(View.VISIBLE, view.findViewById(R.id.livecooking_timerRunningLayout).getVisibility());
        assertTrue(text(view, R.id.livecooking_timerRunningText).startsWith("00:00:"));

        // 31 s more takes the timer past the minute: the run-out alarm shows, and the set-up
        // layout is visible again.
        run(31000);
        assertEquals("The timer has run out.", alarmMessage());
        assertEquals(View.VISIBLE, view.findViewById(R.id.livecooking_timerLayout).getVisibility());
    }

    @Test
    public void searchListsRecipesAndStartShowsTheRecipe() throws Exception {
        // An 8-character random key makes the recipe name unique on the server, so the search
        // returns only this recipe.
        String key = UUID.randomUUID().toString().substring(0, 8);
        String salt = id(TestSupport.rest("POST", "/classes/Ingredient",
                "{\"name\":\"Salt\",\"hasImage\":false,\"quantity\":\"1\",\"unit\":\"tsp\"}"));
        String season = id(TestSupport.rest("POST", "/classes/CookingStep",
                "{\"order\":0,\"stepDescription\":\"Season\",\"duration\":120,\"hasImage\":false}"));
        String grill = id(TestSupport.rest("POST", "/classes/CookingStep",
                "{\"order\":1,\"stepDescription\":\"Grill\",\"duration\":600,\"hasImage\":false}"));
        // The recipe is imported, with 720 s, 3 likes, 2 reviews, one ingredient and two steps;
        // the detail later expects the R.string.byOnceUponAChef author text for it.
        TestSupport.rest("POST", "/classes/PersonalRecipe", "{\"name\":\"Brisket " + key + "\",\"lowercaseName\":\"brisket "
                + key + "\",\"isShared\":true,\"category\":10,\"isImported\":true,\"numberOfLikes\":3,\"numberOfReviews\":2,"
                + "\"duration\":720,\"images\":[],\"ingredients\":[" + pointer("Ingredient", salt) + "],\"steps\":["
                + pointer("CookingStep", season) + "," + pointer("CookingStep", grill) + "]}");

        View live = openLiveCooking();
        EditText search = live.findViewById(R.id.livecooking_searchText);
        search.setText(key);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The search opens the category list, and exactly one laid-out child row shows that the
        // result has arrived.
        waitFor(() -> view(RecipeCategoryListFragment.class) != null
                && ((ListView) view(RecipeCategoryListFragment.class).findViewById(R.id.recipecategorylist_listView)).getChildCount() == 1);
        ListView list = view(RecipeCategoryListFragment.class).findViewById(R.id.recipecategorylist_listView);
        assertEquals("Brisket " + key, text(list.getChildAt(0), R.id.categorylist_listItem_itemTitle));

        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> view(RecipeFragment.class) != null);
        view(RecipeFragment.class).findViewById(R.id.recipe_startBtn).performClick();
        // The start button adds a new live cooking fragment whose arguments hold fragmentState 1,
        // the recipe mode this test checks.
        waitFor(() -> top().getArguments().getInt("fragmentState") == 1 && top().getView() != null);
        View view = top().getView();
        // The durations tab is opened and drawn before the step fetches return: its rows must
        // follow them.
        view.findViewById(R.id.livecooking_recipe_durationTabLayout).performClick();
        // Measuring and laying out the decor view at its current size creates the durations list's
        // rows without idling the looper; at first there is one row.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        ListView durations = view.findViewById(R.id.livecooking_recipe_durationList);
        assertEquals(1, durations.getChildCount());
        GridView steps = view.findViewById(R.id.livecooking_recipe_stepsGridView);
        // 3 duration rows means one initial row plus the two steps, and the steps grid must list
        // both.
        waitFor(() -> durations.getCount() == 3 && durations.getChildCount() > 1 && steps.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.livecooking_recipe_title).getVisibility());
        assertEquals("Brisket " + key, text(view, R.id.livecooking_recipe_title));
        assertEquals("3", text(view, R.id.livecooking_recipe_likesCountText));
        assertEquals("2", text(view, R.id.livecooking_recipe_reviewCountText));
        assertEquals(activity.getString(R.string.byOnceUponAChef), text(view, R.id.livecooking_recipe_userName));
        // The ingredient and direction counts match the seeded lists: one ingredient and two
        // steps.
        assertEquals("1", text(view, R.id.livecooking_recipe_ingredientCountText));
        assertEquals("2", text(view, R.id.livecooking_recipe_directionCountText));
        // In recipe mode the search box is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.livecooking_searchText).getVisibility());

        // The grid's order is not assumed: the item whose order is 1, Grill, is found, and a
        // freshly built view for it is clicked, so the step title then reads 2. Grill.
        for (int i = 0; i < 2; i++)
            if (((RecipeStepsDataModel) steps.getAdapter().getItem(i)).getOrder() == 1)
                steps.getAdapter().getView(i, null, steps).performClick();
        assertEquals("2. Grill", text(view, R.id.livecooking_recipe_steps_nameText));
    }

    /** The view of the newest fragment of this class, or null. */
    private View view(Class<? extends Fragment> cls) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
        return fragment == null ? null : fragment.getView();
    }

    private static String id(String json) throws Exception {
        // Takes the new object's id from a REST POST response.
        return new JSONObject(json).getString("objectId");
    }

    private static String pointer(String cls, String objectId) {
        // Builds one Parse pointer JSON object for the ingredients and steps arrays of the seeded
        // recipe.
        return "{\"__type\":\"Pointer\",\"className\":\"" + cls + "\",\"objectId\":\"" + objectId + "\"}";
    }
}

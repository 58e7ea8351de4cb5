/*
 * Drives the presets screens of a launched MainActivity under Robolectric, reaching them through
 * home and the recipe category grid. Each test checks both what is shown and what FileOperations
 * has stored in presetDir/presetFile. Helpers open the list, find a row by name, fill the add form
 * and start cooking. Each test launches a fresh activity in setUp, and TestSupport.tearDown runs
 * after it. Tests that need a stored preset write it before openPresets, and flags such as
 * Helper.SHOW_TIPS or Helper.TEMP_IN_CELSIUS are set before the screen that reads them is opened.
 */
package com.draverio.outdoorchef;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.datamodel.PresetDataModelArray;
import com.draverio.outdoorchef.datamodel.PresetsDataModel;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeCategoryFragment;
import com.draverio.outdoorchef.fragments.recipes.presets.AddViewPresetFragment;
import com.draverio.outdoorchef.fragments.recipes.presets.PresetsFragment;
import com.draverio.outdoorchef.util.FileOperations;
import com.draverio.outdoorchef.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Presets through the app's screens: list, add, delete with its tip, view and start cooking.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {
    /**
     * Launched anew before each test; every helper finds its views and fragments through it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // TestSupport.setUp runs before the launch, so the activity starts from whatever state it
        // prepares.
        TestSupport.setUp();
        activity = TestSupport.launch(true).get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Home, recipe categories, then the presets tile (id 2, third in the grid). */
    private View openPresets() {
        TestSupport.click(activity.findViewById(android.R.id.content), R.id.mainfragment_recipesLayout);
        GridView grid = TestSupport.fragment(activity, RecipeCategoryFragment.class).getView().findViewById(R.id.categories_gridView);
        grid.getChildAt(2).performClick();
        // Lets the fragment transaction started by the tile tap run, so PresetsFragment can be
        // found right after.
        TestSupport.idle();
        return TestSupport.fragment(activity, PresetsFragment.class).getView();
    }

    private static StickyListHeadersAdapter adapter(View presets) {
        // Counts and items in the tests come from this adapter, which holds the default presets as
        // well as stored ones.
        return ((StickyListHeadersListView) presets.findViewById(R.id.presets_listView)).getAdapter();
    }

    /** The shown row whose name is name. */
    private static View row(View presets, String name) {
        StickyListHeadersListView list = presets.findViewById(R.id.presets_listView);
        // Only rows currently laid out are searched, so a preset scrolled out of view fails here
        // even if the adapter holds it.
        for (int i = 0; i < list.getListChildCount(); i++) {
            TextView text = list.getListChildAt(i).findViewById(R.id.preset_listItemName);
            // contentEquals compares the text itself; the row returned is the name's parent, which
            // the tests click and long-press.
            if (text != null && name.contentEquals(text.getText()))
                return (View) text.getParent();
        }
        // Fails the test naming the missing row instead of returning null.
        throw new AssertionError("no row " + name);
    }

    private static List<PresetsDataModel> savedPresets() {
        // Reads the stored file rather than the adapter, so a test can tell what was saved from
        // what is only shown; tests that write presets use the same directory and file names.
        return new FileOperations(RuntimeEnvironment.getApplication()).setDirectoryName("presetDir")
                .setFileName("presetFile").readPresetModel().getDataModels();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Fills the add form of the open add screen and taps Add. */
    private View add(String name, String meat, String low, String regular) {
        // The returned view is the same fragment view whose add layout gives way to the view
        // layout once a preset is accepted, so callers check either outcome on it.
        View form = TestSupport.fragment(activity, AddViewPresetFragment.class).getView();
        type(form, R.id.preset_addPresetNameText, name);
        type(form, R.id.preset_addPresetMeatTempText, meat);
        type(form, R.id.preset_addPresetGrillLowTempText, low);
        type(form, R.id.preset_addPresetGrillRegularTempText, regular);
        TestSupport.click(form, R.id.preset_addPresetAddBtn);
        return form;
    }

    /** Taps Start and runs the pop and the add (no idling: live cooking re-posts its reading loop at once). */
    private View start(View preset) {
        preset.findViewById(R.id.presetDetail_startBtn).performClick();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Runs the pending transactions at once instead of idling the looper.
        manager.executePendingTransactions();
        // Exactly one back stack entry is expected once both transactions have run.
        assertEquals(1, manager.getBackStackEntryCount());
        LiveCookingFragment cooking = (LiveCookingFragment) manager.findFragmentByTag(LiveCookingFragment.class.getName());
        assertNotNull(cooking);
        return cooking.getView();
    }

    private static void assertTargets(View cooking, String meat, String grill) {
        // Both alarm switches must be on; probe 1 carries the meat target and probe 2 the grill
        // target, each compared as exact shown text including the unit sign.
        assertTrue(((SwitchCompat) cooking.findViewById(R.id.livecooking_alarmLayout_probe1Switch)).isChecked());
        assertTrue(((SwitchCompat) cooking.findViewById(R.id.livecooking_alarmLayout_probe2Switch)).isChecked());
        assertEquals(meat, ((TextView) cooking.findViewById(R.id.livecooking_alarmLayout_probe1Temp)).getText().toString());
        assertEquals(grill, ((TextView) cooking.findViewById(R.id.livecooking_alarmLayout_probe2Temp)).getText().toString());
    }

    @Test
    public void addListAndDeletePreset() {
        View presets = openPresets();
        StickyListHeadersAdapter defaults = adapter(presets);
        // 21 default presets are listed before any own preset is saved.
        assertEquals(21, defaults.getCount());
        PresetsDataModel first = (PresetsDataModel) defaults.getItem(0);
        PresetsDataModel last = (PresetsDataModel) defaults.getItem(20);
        // Header and meat temperature are joined into one string, so a single assert checks both
        // fields of the first default, and the next line does the same for the last at index 20.
        assertEquals("BEEF " + 49.0f, first.getHeaderName() + " " + first.getMeatTemp());
        assertEquals("VENISON " + 71.0f, last.getHeaderName() + " " + last.getMeatTemp());

        // A meat temperature that is not a number is refused: the form stays and nothing is saved.
        TestSupport.click(presets, R.id.presets_addPreset);
        // "hot" as the meat temperature; the form must stay on its add layout and the file stays
        // empty.
        View form = add("Brisket", "hot", "110", "");
        assertEquals(View.VISIBLE, form.findViewById(R.id.preset_addPresetLayout).getVisibility());
        assertTrue(savedPresets().isEmpty());
        // So is a grill temperature that is not a number, such as one with a decimal comma.
        add("Brisket", "88", "110,5", "");
        assertEquals(View.VISIBLE, form.findViewById(R.id.preset_addPresetLayout).getVisibility());
        assertTrue(savedPresets().isEmpty());

        // An empty regular grill temperature is accepted and stored as 0.0, as the checks below
        // show.
        form = add("Brisket", "88", "110", "");
        assertEquals(View.VISIBLE, form.findViewById(R.id.preset_viewPresetLayout).getVisibility());
        assertEquals("Brisket", ((TextView) form.findViewById(R.id.presets_itemHeadertext)).getText().toString());
        assertEquals(1, savedPresets().size());
        assertEquals(0.0f, savedPresets().get(0).getRegularTemp(), 0);

        // Back to the list: 21 defaults plus the new one make 22, with the own preset at index 0.
        TestSupport.click(form, R.id.preset_addViewLeftMenu);
        assertEquals(22, adapter(presets).getCount());
        assertEquals("Brisket", ((PresetsDataModel) adapter(presets).getItem(0)).getItemName());

        // Listed again on a fresh screen: the own preset is on top and the tip tells about the long press.
        TestSupport.click(presets, R.id.presets_leftmenu);
        presets = openPresets();
        View own = row(presets, "Brisket");
        // The latest popup the application has shown is expected to be the delete tip.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(R.string.presets_deleteTip), ((TextView) tip.getContentView()).getText().toString());

        // The long press hides the tip and opens a confirm dialog; its positive button deletes,
        // bringing the count back to 21 and the file back to empty.
        own.performLongClick();
        TestSupport.idle();
        assertFalse(tip.isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(21, adapter(presets).getCount());
        assertTrue(savedPresets().isEmpty());
    }

    @Test
    public void deleteTipOnlyWhileTipsAreOn() {
        PresetDataModelArray saved = new PresetDataModelArray();
        // Written before the screen opens so Ribs is listed; the row lookup below fails if it is
        // not shown.
        saved.addPreset(new PresetsDataModel("Custom", "", "Ribs", 90, 110, 120));
        new FileOperations(activity).setDirectoryName("presetDir").setFileName("presetFile").savePresetModel(saved);
        // Set before openPresets, so the screen is built with tips off and no popup appears at
        // all.
        Helper.SHOW_TIPS = false;

        View presets = openPresets();
        row(presets, "Ribs");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void startFromViewedPresetReachesLiveCookingWithItsTargetsInTheShownUnit() {
        PresetDataModelArray saved = new PresetDataModelArray();
        // Stored in Celsius: 49.5 comes back as the meat target and 121.1 as the grill target,
        // while 130 is not the grill target used.
        saved.addPreset(new PresetsDataModel("Custom", "", "Ribs", 49.5f, 121.1f, 130));
        new FileOperations(activity).setDirectoryName("presetDir").setFileName("presetFile").savePresetModel(saved);
        // Fahrenheit changes live cooking's display; the preset view below still shows Celsius.
        Helper.TEMP_IN_CELSIUS = false;
        View presets = openPresets();
        row(presets, "Ribs").performClick();
        TestSupport.idle();
        View preset = TestSupport.fragment(activity, AddViewPresetFragment.class).getView();
        assertEquals("RIBS", ((TextView) preset.findViewById(R.id.presets_itemHeadertext)).getText().toString());
        assertEquals(activity.getString(R.string.meatTemp) + " 49.5 ℃",
                ((TextView) preset.findViewById(R.id.presets_viewPresetMeatTemp)).getText().toString());

        // Presets keep Celsius; live cooking shows Fahrenheit, rounded to two decimals.
        View cooking = start(preset);
        // Worked: meat 49.5 × 1.8 + 32 = 121.1 ℉ and grill 121.1 × 1.8 + 32 = 249.98 ℉.
        assertTargets(cooking, "121.1℉", "249.98℉");
        // + is bounded by the probes' 250 ℃ in the shown unit, 482 ℉, and keeps two decimals.
        for (int i = 0; i < 7; i++) {
            cooking.findViewById(R.id.livecooking_alarmLayout_probe2PlusBtn).performClick();
        }
        assertTargets(cooking, "121.1℉", "256.98℉");
    }

    @Test
    public void startFromJustAddedPresetReachesLiveCooking() {
        TestSupport.click(openPresets(), R.id.presets_addPreset);
        View preset = add("Pulled pork", "92", "110", "125");

        // Celsius is shown here with one decimal, and the grill target is the low grill
        // temperature 110, not the regular 125.
        assertTargets(start(preset), "92.0℃", "110.0℃");
    }
}

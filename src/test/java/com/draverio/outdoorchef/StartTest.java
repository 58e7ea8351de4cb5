/*
 * Runs MainActivity under Robolectric through TestSupport and checks how the app behaves. It
 * covers the privacy gate on first and later launches, refusal, rotation, unbinding services on
 * destroy, Back handling, and how permission answers reach fragments; a last test drives Helper's
 * settings store directly. Tests share the app's static fields on Helper and Constants and the
 * "settings" and "firstRun" preferences. So setUp must reset those statics before each test, and
 * tearDown must reset Parse after it.
 */
package com.draverio.outdoorchef;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.fragments.MainFragment;
import com.draverio.outdoorchef.fragments.PrivacyPolicyFragment;
import com.draverio.outdoorchef.fragments.rightmenu.SettingsFragment;
import com.draverio.outdoorchef.interfaces.OnBackClickListener;
import com.draverio.outdoorchef.util.FileOperations;
import com.draverio.outdoorchef.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy policy gate, the home screen and Back; plus Helper's settings store.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Puts Helper and Constants statics back to their defaults (Celsius, zero offset, policy
        // not accepted) and registers both services for bindService, so one test's leftovers
        // cannot steer the next.
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // Without this, the next test's Application would find Parse already initialised.
        TestSupport.tearDown();
    }

    /** The host's part: the WebView reports the policy page as loaded. */
    private static void finishPolicyPage(MainActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.privacypolicy_webview);
        // Robolectric loads no page, so the test calls the client's onPageFinished itself with the
        // URL the fragment asked for, as the WebView would once loading ends.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Runs whatever the page-finished handler posted, such as showing the button bar.
        TestSupport.idle();
    }

    private static SharedPreferences settings() {
        // The same file whose "accepted", "measurementUnit" and "temperatureOffset" keys the
        // assertions below read.
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchAcceptsPolicyThenHomeAndNextLaunchGoesHome() {
        // With false, no preferences are seeded, so the app starts as a first-time user and shows
        // the gate.
        ActivityController<MainActivity> controller = TestSupport.launch(false);
        MainActivity activity = controller.get();
        assertNotNull(TestSupport.fragment(activity, PrivacyPolicyFragment.class));
        View buttons = activity.findViewById(R.id.privacypolicy_bottomLayout);
        // The accept and refuse buttons stay hidden until the page reports it has loaded.
        assertEquals(View.INVISIBLE, buttons.getVisibility());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.privacypolicy_webview)).getLastLoadedUrl().endsWith("/en/datenschutz/"));

        finishPolicyPage(activity);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // Once the page has loaded, no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.click(buttons, R.id.privacyPolicy_continue);
        // The switch to home is not run by a plain idle(), so the looper clock is moved 200 ms
        // ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(settings().getBoolean("accepted", false));
        assertNotNull(TestSupport.fragment(activity, MainFragment.class));
        assertEquals("My account", ((TextView) activity.findViewById(R.id.mainfragment_profileName)).getText().toString());

        // The next launch (a new process) loads the stored acceptance and goes straight home.
        controller.pause().stop().destroy();
        // Clears the static the way a new process would, so only the stored preference can send
        // this launch home.
        Helper.privacyAccepted = false;
        MainActivity next = TestSupport.launch(false).get();
        assertNotNull(TestSupport.fragment(next, MainFragment.class));
        assertNull(TestSupport.fragment(next, PrivacyPolicyFragment.class));
    }

    @Test
    public void refusedPolicyClosesApp() {
        ActivityController<MainActivity> controller = TestSupport.launch(false);
        MainActivity activity = controller.get();
        finishPolicyPage(activity);
        TestSupport.click(activity.getWindow().getDecorView(), R.id.privacyPolicy_dontAccept);
        assertTrue(activity.isFinishing());
        // Refusing stores nothing, so the gate would show again on the next launch.
        assertFalse(settings().getBoolean("accepted", false));
        assertNull(TestSupport.fragment(activity, MainFragment.class));

        // Destroyed, it runs nothing more, though a later launch in the same process accepts.
        controller.pause().stop().destroy();
        // Accepting after destroy must not revive the old activity's work.
        Helper.updatePrivacyAccepted(activity, true);
        // 6000 ms passes the 5 s delayed bind, so a bind still pending on the destroyed activity
        // would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertTrue("no service bound", shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
    }

    /**
     * Counts every fragment of the class in the manager rather than finding one by tag, so a
     * duplicate left by recreation shows up as 2.
     */
    private static int count(MainActivity activity, Class<? extends Fragment> cls) {
        int n = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (cls.isInstance(fragment))
                n++;
        return n;
    }

    @Test
    public void rotationKeepsOneOfEachScreenAndTheGateStillWorks() {
        ActivityController<MainActivity> controller = TestSupport.launch(false);
        // Recreating while the gate shows must not add a second policy fragment.
        controller.recreate();
        TestSupport.idle();
        MainActivity activity = controller.get();
        assertEquals(1, count(activity, PrivacyPolicyFragment.class));

        finishPolicyPage(activity);
        TestSupport.click(activity.getWindow().getDecorView(), R.id.privacyPolicy_continue);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        controller.recreate();
        TestSupport.idle();
        activity = controller.get();
        assertEquals(1, count(activity, MainFragment.class));
        // After accepting and rotating, home is not duplicated and the policy fragment remains
        // exactly once beneath it.
        assertEquals(1, count(activity, PrivacyPolicyFragment.class));
        assertEquals("My account", ((TextView) activity.findViewById(R.id.mainfragment_profileName)).getText().toString());
    }

    @Test
    public void destroyedBeforeICBlueConnectsUnbindsIt() {
        // Passing true seeds acceptance, so the home path with its service binds runs.
        ActivityController<MainActivity> controller = TestSupport.launch(true);
        MainActivity activity = controller.get();
        // The delayed bind runs 5 s in; the activity goes before the service has connected.
        while (shadowOf(activity.getApplication()).getBoundServiceConnections().size() < 2)
            shadowOf(Looper.getMainLooper()).runOneTask();
        // Destroying must drop both connections even though the ICBlue connection callback has not
        // arrived yet.
        controller.pause().stop().destroy();
        assertTrue("no service bound", shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void tileOpensItsScreenAndBackReturnsHome() {
        // A returning user goes straight home, skipping the gate.
        MainActivity activity = TestSupport.launch(true).get();
        View home = activity.getWindow().getDecorView();
        TestSupport.click(home, R.id.mainfragment_settings);
        assertNotNull(TestSupport.fragment(activity, SettingsFragment.class));
        // The tile shows grey, rgb(199, 199, 199), while its screen is open.
        assertEquals(Color.rgb(199, 199, 199), ((ColorDrawable) home.findViewById(R.id.mainfragment_settings).getBackground()).getColor());

        // A fragment registered for Back is asked first and may keep its screen.
        OnBackClickListener keep = () -> true;
        // A listener returning true consumes Back, so the activity must not pop the settings
        // screen.
        activity.addBackClickListener(keep);
        activity.onBackPressed();
        assertNotNull(TestSupport.fragment(activity, SettingsFragment.class));
        // Removed so that the next Back reaches the activity's own handling.
        activity.removeBackClickListener(keep);

        // Back to an empty stack refreshes home: a draft saved meanwhile shows its alert.
        AddRecipeDataModel draft = new AddRecipeDataModel(activity.getString(R.string.setRecipeDuration));
        draft.setDescription("Brisket");
        // Writes the draft to addedRecipeDir/addedRecipe while home is hidden, so only a refresh
        // on return can show its alert.
        new FileOperations(activity).setDirectoryName("addedRecipeDir").setFileName("addedRecipe").saveRecipeModel(draft);
        activity.onBackPressed();
        assertNull(TestSupport.fragment(activity, SettingsFragment.class));
        // Popping the last fragment reloads home, which now finds the draft and shows the alert
        // icon.
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainfragment_recipeAlertIconImage).getVisibility());
    }

    /** A fragment asking for a permission, as the add-recipe screens do. */
    public static class AskingFragment extends Fragment {
        /**
         * Holds the last request code handed to this fragment; it stays 0 if no answer arrives.
         */
        int answeredCode;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            answeredCode = requestCode;
        }
    }

    @Test
    public void fragmentPermissionAnswerReachesTheFragment() {
        MainActivity activity = TestSupport.launch(true).get();
        AskingFragment asking = new AskingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(asking, "asking").commitNow();
        // The request is recorded on the activity, not the fragment, so the test must route the
        // answer back itself.
        asking.requestPermissions(new String[]{Manifest.permission.CAMERA}, 7);
        // The system's part: the user's answer comes back to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The recorded request code is passed back unchanged, so the activity must deliver it to
        // the fragment as its own 7.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(7, asking.answeredCode);
    }

    @Test
    public void helperFirstRunNormalRunUpdateAndUnits() {
        // A plain Activity is enough here, since Helper only needs it as a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SharedPreferences firstRun = activity.getSharedPreferences("firstRun", Context.MODE_PRIVATE);

        // A new install writes the defaults.
        assertTrue(Helper.updateFirstRun(activity));
        assertTrue(settings().getBoolean("measurementUnit", false));
        assertEquals(27, firstRun.getInt("versionCode", -1));

        // Switching to Fahrenheit converts the offset (a difference: no 32) and stores both.
        Helper.updateTemperatureOffset(activity, 2.0f);
        Helper.updateMeasurementUnit(activity, false);
        // 2.0 °C × 1.8 = 3.6 °F.
        assertEquals(3.6f, settings().getFloat("temperatureOffset", 0), 0.001);
        // A temperature takes the full formula: 100 × 1.8 + 32 = 212.0.
        assertEquals("212.0", Helper.convertTemperatureToCurrentUnit(100f, true));

        // A normal run loads what was stored.
        Helper.TEMP_IN_CELSIUS = true;
        Helper.TEMPERATURE_OFFSET = 0f;
        Helper.updatePrivacyAccepted(activity, true);
        // The statics are set opposite to what is stored, so the assertions below can only pass if
        // updateFirstRun reloads them from the preferences.
        Helper.privacyAccepted = false;
        // versionCode is already 27, so this is not a first run.
        assertFalse(Helper.updateFirstRun(activity));
        assertFalse(Helper.TEMP_IN_CELSIUS);
        assertEquals(3.6f, Helper.TEMPERATURE_OFFSET, 0.001);
        assertTrue(Helper.privacyAccepted);

        // An update keeps the stored settings and counts as a first run.
        firstRun.edit().putInt("versionCode", 20).commit();
        Helper.TEMP_IN_CELSIUS = true;
        // Stored version 20 is below 27, so the call returns true; the Fahrenheit setting is still
        // read back rather than overwritten with defaults.
        assertTrue(Helper.updateFirstRun(activity));
        assertFalse(Helper.TEMP_IN_CELSIUS);
        assertEquals(27, firstRun.getInt("versionCode", -1));

        // Back to Celsius rounds to two decimals: 3.6 °F -> 2.0 °C.
        Helper.updateMeasurementUnit(activity, true);
        // 3.6 / 1.8 = 2.0, rounded to two decimals.
        assertEquals(2.0f, Helper.TEMPERATURE_OFFSET, 0.001);
    }
}

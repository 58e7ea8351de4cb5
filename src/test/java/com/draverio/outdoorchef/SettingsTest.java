/*
 * Drives settings, the sensor and Bluetooth device lists, the store and barbecue culture pages,
 * Talk to us and the right menu FAQ through a launched MainActivity under Robolectric. Probes are
 * injected into Constants.ALLDEVICES before the screens open, and the tests check which device
 * becomes current. The Talk to us and FAQ tests work against a live Parse backend: they create
 * users and rows through the SDK or TestSupport.rest and poll with TestSupport.waitFor until
 * asynchronous loads arrive. Every helper that opens settings launches a new activity and keeps
 * its controller, so a test can tear it down and relaunch.
 */
package com.draverio.outdoorchef;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverio.icblue_library.ICBlueDevice;
import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.fragments.barbecueculture.BarbecueCultureFragment;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.draverio.outdoorchef.fragments.login.LoginFragment;
import com.draverio.outdoorchef.fragments.rightmenu.BluetoothDeviceListFragment;
import com.draverio.outdoorchef.fragments.rightmenu.RightMenuFragment;
import com.draverio.outdoorchef.fragments.rightmenu.SensorListFragment;
import com.draverio.outdoorchef.fragments.rightmenu.SettingsFragment;
import com.draverio.outdoorchef.fragments.rightmenu.TalkToUsFragment;
import com.draverio.outdoorchef.fragments.store.StoreFragment;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, sensor list, right menu, Talk to us and the help centre FAQ, through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        // The FAQ test switches the default locale to German; resetting it here keeps later tests
        // on US.
        Locale.setDefault(Locale.US);
        TestSupport.tearDown();
    }

    /**
     * Kept from the latest launch so a test can pause, stop and destroy the activity before
     * relaunching.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private View openSettings() {
        // Each call launches a fresh activity; openRightMenu goes through here too.
        controller = TestSupport.launch(true);
        activity = controller.get();
        TestSupport.click(activity.findViewById(android.R.id.content), R.id.mainfragment_settings);
        return TestSupport.fragment(activity, SettingsFragment.class).getView();
    }

    private View openRightMenu() {
        TestSupport.click(openSettings(), R.id.settings_rightmenu);
        return TestSupport.fragment(activity, RightMenuFragment.class).getView();
    }

    /** Types text into the offset dialog and presses OK. */
    private void enterOffset(View settings, String text) {
        // Tapping the offset row opens the dialog, which is then taken as the latest one shown.
        TestSupport.click(settings, R.id.settings_tempOffsetLayout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field is found by walking the dialog's view tree rather than by id.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static EditText findEditText(View view) {
        // Depth-first search returning the first EditText met; it returns null if the tree has
        // none, which makes the caller fail on setText.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void settingsChangedOnScreenAreReadBackAfterRestart() throws Exception {
        View settings = openSettings();
        enterOffset(settings, "abc");
        // A non-number offset is ignored, and the offset stays 0.0.
        assertEquals(0.0f, Helper.TEMPERATURE_OFFSET, 0f);
        enterOffset(settings, "2");
        // The offset is shown with one decimal and the Celsius sign.
        assertEquals("2.0\u2103", ((TextView) settings.findViewById(R.id.settings_tempOffsetText)).getText().toString());

        Spinner unit = settings.findViewById(R.id.settings_measurementUnitSpinner);
        unit.setSelection(1);
        // Gives the spinner's selection callback looper time to run before the unit flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(Helper.TEMP_IN_CELSIUS);
        // Each click toggles a switch; after the restart both read unchecked, so those states came
        // back from the preferences.
        settings.findViewById(R.id.settings_graphAutoScaleSwitch).performClick();
        settings.findViewById(R.id.settings_showTipsSwitch).performClick();

        // A new process: defaults in memory, settings only in the preferences.
        controller.pause().stop().destroy();
        TestSupport.setUp();
        settings = openSettings();
        assertFalse(Helper.TEMP_IN_CELSIUS);
        assertEquals(1, ((Spinner) settings.findViewById(R.id.settings_measurementUnitSpinner)).getSelectedItemPosition());
        // Worked: the 2 ℃ offset is a difference, so it shows as 2 × 1.8 = 3.6 ℉ with no +32
        // shift.
        assertEquals("3.6\u2109", ((TextView) settings.findViewById(R.id.settings_tempOffsetText)).getText().toString());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.settings_graphAutoScaleSwitch)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.settings_showTipsSwitch)).isChecked());
    }

    /** Two probes advertise twice each (the first packet only registers a probe); ...:01 is current. */
    private static void addProbes() {
        for (String mac : new String[]{"00:11:22:00:00:01", "00:11:22:00:00:02"}) {
            // Wraps a remote device from the default adapter for each address; the same
            // ICBlueDevice is passed to both updates.
            ICBlueDevice probe = new ICBlueDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
            for (int i = 0; i < 2; i++)
                Constants.ALLDEVICES.updateNonPairableDevice(probe, "Grillville EZ", 241, 80, 0, -60, 55.0, "0", "1.2");
        }
    }

    @Test
    public void sensorListOpensLiveCookingForTheChosenProbe() {
        addProbes();
        View settings = openSettings();
        // 600 ms of looper time passes before the sensors row is checked for visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_sensorsLayout).getVisibility());
        TestSupport.click(settings, R.id.settings_sensorsLayout);

        ListView list = TestSupport.fragment(activity, SensorListFragment.class).getView().findViewById(R.id.sensorlist_listView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        // The list order is not fixed, so the row whose name reads "2" is located by checking row
        // 0.
        int second = ((TextView) adapter.getView(0, null, list).findViewById(R.id.sensorlist_sensorNameText))
                .getText().toString().equals("2") ? 0 : 1;
        View row = adapter.getView(second, null, list);
        // Its tick is hidden while the first probe is current.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.sensorlist_tickIimage).getVisibility());
        row.findViewById(R.id.sensorlist_sensorItemLayout).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("00:11:22:00:00:02", ((TextView) dialog.findViewById(R.id.sensorDetailDialog_macAddress)).getText().toString());
        // Opens live cooking for the probe in the detail dialog, whose MAC address was just
        // checked to be the second probe's.
        dialog.findViewById(R.id.sensorDetailDialog_viewSensor).performClick();

        // Live cooking re-posts its display update with no delay, so the looper never goes idle.
        activity.getSupportFragmentManager().executePendingTransactions();
        LiveCookingFragment liveCooking = (LiveCookingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(LiveCookingFragment.class.getName());
        assertNotNull(liveCooking);
        // The -1 default makes a missing argument fail instead of reading as 0.
        assertEquals(0, liveCooking.getArguments().getInt("fragmentState", -1));
        // Choosing the sensor makes it the current device, and its tick now shows when the row is
        // rebuilt.
        assertEquals("00:11:22:00:00:02", Constants.ALLDEVICES.getCurrentDevice().getDevice().getAddress());
        assertEquals(View.VISIBLE, adapter.getView(second, null, list).findViewById(R.id.sensorlist_tickIimage).getVisibility());
    }

    @Test
    public void bluetoothDeviceTappedBecomesCurrent() {
        addProbes();
        TestSupport.click(openRightMenu(), R.id.rightmenu_bluetoothDevices);
        ListView list = TestSupport.fragment(activity, BluetoothDeviceListFragment.class).getView()
                .findViewById(R.id.bluetoothdevicelist_listView);
        // other is the row not showing the tick: 1 when row 0 is current, else 0.
        int other = list.getAdapter().getView(0, null, list).findViewById(R.id.bluetoothsettings_listItemImage)
                .getVisibility() == View.VISIBLE ? 1 : 0;
        list.getAdapter().getView(other, null, list).findViewById(R.id.bluetoothsettings_listItemLayout).performClick();
        // Tapping it switches the current device to the second probe; the tick follows it and
        // leaves the first row.
        assertEquals("00:11:22:00:00:02", Constants.ALLDEVICES.getCurrentDevice().getDevice().getAddress());
        assertEquals(View.VISIBLE, list.getAdapter().getView(other, null, list)
                .findViewById(R.id.bluetoothsettings_listItemImage).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1 - other, null, list)
                .findViewById(R.id.bluetoothsettings_listItemImage).getVisibility());
    }

    @Test
    public void storeAndBarbecueCultureTilesShowTheirPages() {
        activity = TestSupport.launch(true).get();
        View home = activity.findViewById(android.R.id.content);
        TestSupport.click(home, R.id.mainfragment_storeLayout);
        View page = TestSupport.fragment(activity, StoreFragment.class).getView();
        // Each page loads the URL from its string resource; the check reads the last URL the
        // shadow WebView was asked to load.
        assertEquals(activity.getString(R.string.store_url),
                shadowOf((WebView) page.findViewById(R.id.store_webview)).getLastLoadedUrl());
        // Back removes the store fragment, so home is on screen again for the second tile.
        TestSupport.click(page, R.id.store_back);
        assertNull(TestSupport.fragment(activity, StoreFragment.class));

        TestSupport.click(home, R.id.mainfragment_barbecueCultureLayout);
        page = TestSupport.fragment(activity, BarbecueCultureFragment.class).getView();
        // The barbecue culture page is also read through the store_webview id.
        assertEquals(activity.getString(R.string.barbecueculture_url),
                shadowOf((WebView) page.findViewById(R.id.store_webview)).getLastLoadedUrl());
    }

    private LinearLayout openTalkToUs(View menu) throws Exception {
        TestSupport.click(menu, R.id.rightmenu_talkToUs);
        // Talk to us appears asynchronously, so the test polls until the fragment exists.
        TestSupport.waitFor(() -> TestSupport.fragment(activity, TalkToUsFragment.class) != null);
        return TestSupport.fragment(activity, TalkToUsFragment.class).getView().findViewById(R.id.talktous_messageLayout);
    }

    @Test
    public void messageSentIsListedAgainFromTheServer() throws Exception {
        // A fresh server user with a random name, so its message list starts empty; Parse's signUp
        // also leaves this user signed in.
        ParseUser user = new ParseUser();
        user.setUsername("chat" + UUID.randomUUID());
        user.setEmail(user.getUsername() + "@example.com");
        user.setPassword("secret");
        user.signUp();

        View menu = openRightMenu();
        LinearLayout messages = openTalkToUs(menu);
        assertEquals(0, messages.getChildCount());
        View talk = TestSupport.fragment(activity, TalkToUsFragment.class).getView();
        ((EditText) talk.findViewById(R.id.talktous_userMessageText)).setText("Is the probe waterproof?");
        TestSupport.click(talk, R.id.talktous_sendBtn);
        // The sent message is added to the screen at once, before the server has stored it.
        assertEquals(1, messages.getChildCount());

        // Query for this user's messages: a where clause of URL-encoded JSON keyed by the user's
        // objectId.
        String where = "/classes/PFMessage?where=" + java.net.URLEncoder.encode("{\"user\":\"" + user.getObjectId() + "\"}", "UTF-8");
        // Polls the server until the message is stored, so the reopened screen can read it from
        // there.
        TestSupport.waitFor(() -> TestSupport.rest("GET", where, null).contains("Is the probe waterproof?"));

        // Leaves Talk to us; reopening it rebuilds the list from the server.
        TestSupport.click(talk, R.id.talkwithus_rightmenu);
        messages = openTalkToUs(menu);
        assertEquals(1, messages.getChildCount());
        // The first message row; its first child holds the message text.
        TextView text = (TextView) ((LinearLayout) messages.getChildAt(0)).getChildAt(0);
        assertEquals("Is the probe waterproof?", text.getText().toString());
    }

    @Test
    public void signedOutTalkToUsIsEmptyAndSendingOpensLogin() throws Exception {
        // With no user signed in, the screen is empty and sending leads to login.
        LinearLayout messages = openTalkToUs(openRightMenu());
        assertEquals(0, messages.getChildCount());
        TestSupport.click(TestSupport.fragment(activity, TalkToUsFragment.class).getView(), R.id.talktous_sendBtn);
        assertNotNull(TestSupport.fragment(activity, LoginFragment.class));
    }

    @Test
    public void faqRowsOnTheServerAreListedInTheDeviceLanguage() throws Exception {
        // Extracts every objectId from the listing and deletes each row, so only the two rows
        // posted next exist.
        Matcher ids = Pattern.compile("\"objectId\":\"(\\w+)\"").matcher(TestSupport.rest("GET", "/classes/FAQObject", null));
        while (ids.find())
            TestSupport.rest("DELETE", "/classes/FAQObject/" + ids.group(1), null);
        TestSupport.rest("POST", "/classes/FAQObject", "{\"order\":1,\"question\":\"How do I pair?\",\"answer\":\"Switch it on.\","
                + "\"questionde\":\"Wie koppeln?\",\"answerde\":\"Einschalten.\",\"questionfr\":\"Comment?\",\"answerfr\":\"Allumer.\"}");
        TestSupport.rest("POST", "/classes/FAQObject", "{\"order\":2,\"question\":\"Range?\",\"answer\":\"30 m.\","
                + "\"questionde\":\"Reichweite?\",\"answerde\":\"30 m.\",\"questionfr\":\"Portee?\",\"answerfr\":\"30 m.\"}");
        // German is set before the right menu opens, so its FAQ shows the de fields.
        Locale.setDefault(Locale.GERMAN);

        ListView list = openRightMenu().findViewById(R.id.rightmenu_faqList);
        // Rows load from the server asynchronously and are polled until both are in.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Order, question and answer of each row are joined with |, so one string can be
            // checked; it also serves as the assertion message on failure.
            for (int id : new int[]{R.id.faq_order, R.id.faq_question, R.id.faq_answer})
                shown.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        // The order shows as "1. ", and the question and answer come from questionde and answerde.
        assertTrue(shown.toString(), shown.toString().contains("1. |Wie koppeln?|Einschalten.|"));
        assertTrue(shown.toString(), shown.toString().contains("2. |Reichweite?|30 m.|"));
    }
}

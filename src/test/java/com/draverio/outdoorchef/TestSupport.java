package com.draverio.outdoorchef;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.draverio.icblue_library.ICBlue;
import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.bluetooth.AvailableBluetoothDevices;
import com.draverio.outdoorchef.service.PausedNotificationService;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;
import com.parse.ParseTestReset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps: the host's part that Robolectric leaves out (granting permissions, handing the
 * real services to bindService), resetting the app's static state between tests, waiting for
 * Parse callbacks, and the backend's REST API with the master key for seeding data.
 */
public class TestSupport {
    public static final String SERVER = "http://127.0.0.1:1337/parse";

    /**
     * Call from @Before: fresh statics, permissions granted, both services bindable.
     */
    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constants.ALLDEVICES = new AvailableBluetoothDevices();
        Constants.SELECTED_PROBE = 1;
        Constants.IS_BLUETOOTH_SCANNING = false;
        Constants.profileImage = null;
        Helper.TEMP_IN_CELSIUS = true;
        Helper.TEMPERATURE_OFFSET = 0.0f;
        Helper.SAMPLING_PERIOD = 0;
        Helper.SELECTED_ALARM = 0;
        Helper.MUSIC = true;
        Helper.SHARE_AUTOMATICALLY_ON_MAP = true;
        Helper.SHOW_TIPS = true;
        Helper.GRAPH_AUTO_SCALE = true;
        Helper.SCAN_BLUETOOTH_ON_LAUNCH = true;
        Helper.privacyAccepted = false;
        Field offsetUnit = Helper.class.getDeclaredField("OFFSET_IN_CELCIUS");
        offsetUnit.setAccessible(true);
        offsetUnit.setBoolean(null, true);
        bindableService(app, PausedNotificationService.class,
                Robolectric.buildService(PausedNotificationService.class).create().get());
        bindableService(app, ICBlue.class, Robolectric.buildService(ICBlue.class).create().get());
    }

    private static void bindableService(Application app, Class<?> cls, android.app.Service service) {
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    /**
     * Call from @After: the next test's Application initialises Parse afresh.
     */
    public static void tearDown() {
        ParseTestReset.reset();
    }

    /**
     * Launches MainActivity; with accepted=true as a returning user who accepted the privacy policy.
     */
    public static ActivityController<MainActivity> launch(boolean accepted) {
        if (accepted) {
            Context context = RuntimeEnvironment.getApplication();
            context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();
            context.getSharedPreferences("firstRun", Context.MODE_PRIVATE).edit().putInt("versionCode", 27).commit();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (Parse callbacks arrive from other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            idle();
            Thread.sleep(10);
        }
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    /**
     * The fragment shown on top, found by its tag (the app tags fragments with the class name).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> cls) {
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    /**
     * A request to the backend's REST API with the master key; returns the response body.
     */
    public static String rest(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "outdoorchef");
        connection.setRequestProperty("X-Parse-Master-Key", "outdoorchef-master");
        connection.setRequestProperty("Content-Type", "application/json");
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        if (code >= 400)
            throw new AssertionError(method + " " + path + ": " + code + " " + body);
        return body;
    }
}

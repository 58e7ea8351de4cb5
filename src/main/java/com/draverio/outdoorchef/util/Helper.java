/*
 * Keeps the app's settings in public static fields and mirrors each one into the "settings"
 * SharedPreferences file, so every screen reads the fields directly while the stored copy survives
 * restarts. updateFirstRun must run at launch: it compares a version code kept in a separate
 * "firstRun" file and either loads the stored settings into the fields or writes the field
 * defaults out. Each update setter assigns its field first and then stores that same value,
 * keeping memory and storage in step. The rest are stateless helpers for temperature units, string
 * formatting, sampled bitmap decoding and a single shared tooltip.
 */
package com.draverio.outdoorchef.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Contains various setting preferences, static fields that are used across
 * activities. Sample rate, measurement unit, temperature offset, selected
 * alarm, music turned on/off, tips and first time running the application.
 */

public class Helper {
    /**
     * Display unit for temperatures; updateMeasurementUnit and convertTemperatureToCurrentUnit
     * both compare against it.
     */
    public static boolean TEMP_IN_CELSIUS = true;
    private static boolean OFFSET_IN_CELCIUS = true;
    /**
     * Held in the current display unit, so it is rescaled whenever the unit changes (see
     * convertTemperatureByUnit).
     */
    public static float TEMPERATURE_OFFSET = 0.0f;
    public static int SAMPLING_PERIOD = 0;
    /**
     * No initializer, so it is 0 until loaded from preferences or set.
     */
    public static int SELECTED_ALARM;
    public static boolean MUSIC = true;
    public static boolean SHARE_AUTOMATICALLY_ON_MAP = true;
    public static boolean SHOW_TIPS = true;
    public static boolean GRAPH_AUTO_SCALE = true;

    public static boolean SCAN_BLUETOOTH_ON_LAUNCH = true;

    /**
     * Keys inside the "settings" file; renaming one leaves the old stored value unread, and
     * loading then falls back to the field's current value.
     */
    private static final String PRIVACY_ACCEPTED = "accepted";
    private static final String SETTINGS_SHAREDPREFERENCES = "settings";
    private static final String SELECTED_ALARM_STRING = "selectedAlarm";
    private static final String TEMPERATURE_OFFSET_STRING = "temperatureOffset";
    private static final String TEMPERATURE_OFFSET_UNIT_STRING = "temperatureOffsetUnit";
    private static final String MEASUREMENT_UNIT_STRING = "measurementUnit";
    private static final String SAMPLING_PERIOD_STRING = "samplingPeriod";
    private static final String MUSIC_STRING = "music";
    private static final String SHARE_AUTOMATICALLY_ON_MAP_STRING = "SHARE_AUTOMATICALLY_ON_MAP";
    private static final String SHOW_TIPS_STRING = "SHOW_TIPS";
    private static final String GRAPH_AUTOSCALE_STRING = "GRAPH_AUTO_SCALE";
    private static final String SCAN_BLUETOOTH_ON_LAUNCH_STRING = "scanBluetoothOnLaunch";
    /**
     * Only one tooltip is tracked at a time, which lets showTooltip close the previous one before
     * showing the next.
     */
    private static SimpleTooltip tooltip;

    public static boolean privacyAccepted = false;

    /**
     * Returns true on a new install or after an update, false on a normal run.
     */
    public static boolean updateFirstRun(Activity activity) {
        // Get current version code
        boolean firstTimeRun = false;
        // Compared with the stored code; raising it makes the next launch take the update branch.
        int currentVersionCode = 27;
        // Get saved version code
        SharedPreferences prefs = activity.getSharedPreferences("firstRun", Context.MODE_PRIVATE);
        // -1 is returned only when the key was never stored, which marks a new install.
        int savedVersionCode = prefs.getInt("versionCode", -1);

        // If the saved code is higher than the current one, no branch runs: settings are not
        // loaded, the fields keep their initial values and false is returned.
        if (currentVersionCode == savedVersionCode) {
            loadSettingsFromPreference(activity);  // This is just a normal run
        } else if (savedVersionCode == -1) {
            firstTimeRun = true; // This is a new install
            updateSettingsPreferences(activity);
        } else if (savedVersionCode < currentVersionCode) {
            loadSettingsFromPreference(activity); // Update happened
            firstTimeRun = true;
        }

        // Stored after the branches so the next launch with the same code takes the normal-run
        // branch.
        prefs.edit().putInt("versionCode", currentVersionCode).apply();
        return firstTimeRun;
    }

    /**
     * Writes each field's current value, which on a new install are the initializers, so later
     * loads find every key present.
     */
    private static void updateSettingsPreferences(Activity activity) {

        // Passing the field's own value means updateMeasurementUnit sees no unit change and
        // converts nothing.
        updateScanOnBluetoothLaunch(activity, SCAN_BLUETOOTH_ON_LAUNCH);
        updateShareAutomaticallyOnMap(activity, SHARE_AUTOMATICALLY_ON_MAP);
        updateGraphAutoScale(activity, GRAPH_AUTO_SCALE);
        updateShowTips(activity, SHOW_TIPS);
        updateMusic(activity, MUSIC);
        updateMeasurementUnit(activity, TEMP_IN_CELSIUS);
        updateSamplingPeriod(activity, SAMPLING_PERIOD);
        updateTemperatureOffset(activity, TEMPERATURE_OFFSET);
        updateAlarmSetting(activity, SELECTED_ALARM);
    }

    public static void updateScanOnBluetoothLaunch(Activity activity, boolean scanOnBluetoothLaunch) {
        SCAN_BLUETOOTH_ON_LAUNCH = scanOnBluetoothLaunch;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SCAN_BLUETOOTH_ON_LAUNCH_STRING, SCAN_BLUETOOTH_ON_LAUNCH);
        editor.apply();
    }

    public static void updateShareAutomaticallyOnMap(Activity activity, boolean shareAutomaticallyOnMap) {
        SHARE_AUTOMATICALLY_ON_MAP = shareAutomaticallyOnMap;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHARE_AUTOMATICALLY_ON_MAP_STRING, SHARE_AUTOMATICALLY_ON_MAP);
        editor.apply();
    }

    public static void updateGraphAutoScale(Activity activity, boolean graphAutoScale) {
        GRAPH_AUTO_SCALE = graphAutoScale;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(GRAPH_AUTOSCALE_STRING, GRAPH_AUTO_SCALE);
        editor.apply();
    }

    public static void updateShowTips(Activity activity, boolean showTips) {
        SHOW_TIPS = showTips;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_TIPS_STRING, SHOW_TIPS);
        editor.apply();

    }

    public static void updateMusic(Activity activity, boolean music) {
        MUSIC = music;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MUSIC_STRING, MUSIC);
        editor.apply();
    }

    /**
     * On a unit change the offset is converted before TEMP_IN_CELSIUS is reassigned, because
     * convertTemperatureByUnit reads the old unit to pick the direction. Example: offset 2.0 while
     * in Celsius, switching to Fahrenheit, becomes 2.0 * 9 / 5 = 3.6 and is stored.
     */
    public static void updateMeasurementUnit(Activity activity, boolean isTemperatureInCelsius) {
        if (isTemperatureInCelsius != TEMP_IN_CELSIUS) {
            convertTemperatureByUnit();
            updateTemperatureOffset(activity, TEMPERATURE_OFFSET);

        }
        TEMP_IN_CELSIUS = isTemperatureInCelsius;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(MEASUREMENT_UNIT_STRING, TEMP_IN_CELSIUS);
        editor.apply();
    }

    public static void updateSamplingPeriod(Activity activity, int samplingPeriod) {
        SAMPLING_PERIOD = samplingPeriod;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SAMPLING_PERIOD_STRING, SAMPLING_PERIOD);
        editor.apply();
    }

    public static void updateTemperatureOffset(Activity activity, float temperatureOffset) {
        TEMPERATURE_OFFSET = temperatureOffset;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(TEMPERATURE_OFFSET_STRING, TEMPERATURE_OFFSET);
        editor.apply();
    }

    public static void updateAlarmSetting(Activity activity, int selectedAlarm) {
        SELECTED_ALARM = selectedAlarm;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SELECTED_ALARM_STRING, SELECTED_ALARM);
        editor.apply();
    }

    public static void updatePrivacyAccepted(Activity activity, boolean privacyAccepted) {
        Helper.privacyAccepted = privacyAccepted;
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PRIVACY_ACCEPTED, Helper.privacyAccepted);
        editor.apply();
    }

    /**
     * Loads settings from preference
     *
     * @param activity - {@linkplain Activity} required to get {@linkplain SharedPreferences}
     */
    private static void loadSettingsFromPreference(Activity activity) {
        // Each default is the field's current value, so a missing key leaves that field as it was.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SCAN_BLUETOOTH_ON_LAUNCH = sharedPreferences.getBoolean(SCAN_BLUETOOTH_ON_LAUNCH_STRING, SCAN_BLUETOOTH_ON_LAUNCH);
        SHARE_AUTOMATICALLY_ON_MAP = sharedPreferences.getBoolean(SHARE_AUTOMATICALLY_ON_MAP_STRING, SHARE_AUTOMATICALLY_ON_MAP);
        SHOW_TIPS = sharedPreferences.getBoolean(SHOW_TIPS_STRING, SHOW_TIPS);
        GRAPH_AUTO_SCALE = sharedPreferences.getBoolean(GRAPH_AUTOSCALE_STRING, GRAPH_AUTO_SCALE);
        MUSIC = sharedPreferences.getBoolean(MUSIC_STRING, MUSIC);
        TEMP_IN_CELSIUS = sharedPreferences.getBoolean(MEASUREMENT_UNIT_STRING, TEMP_IN_CELSIUS);
        OFFSET_IN_CELCIUS = sharedPreferences.getBoolean(TEMPERATURE_OFFSET_UNIT_STRING, OFFSET_IN_CELCIUS);
        SAMPLING_PERIOD = sharedPreferences.getInt(SAMPLING_PERIOD_STRING, SAMPLING_PERIOD);
        TEMPERATURE_OFFSET = sharedPreferences.getFloat(TEMPERATURE_OFFSET_STRING, TEMPERATURE_OFFSET);
        SELECTED_ALARM = sharedPreferences.getInt(SELECTED_ALARM_STRING, SELECTED_ALARM);
        privacyAccepted = sharedPreferences.getBoolean(PRIVACY_ACCEPTED, false);
    }

    /**
     * The offset is a temperature difference, so only the 9/5 scale applies and the 32-degree
     * shift does not. Example: 3.6 while in Fahrenheit becomes 3.6 * 5 / 9 = 2.0 when switching to
     * Celsius.
     */
    private static void convertTemperatureByUnit() {
        if (TEMP_IN_CELSIUS)
            TEMPERATURE_OFFSET = (TEMPERATURE_OFFSET * 9 / 5);
        else
            TEMPERATURE_OFFSET = (TEMPERATURE_OFFSET * 5 / 9);

        TEMPERATURE_OFFSET = roundToFloat(TEMPERATURE_OFFSET);
    }

    /**
     * Rounds to two decimals: 1.23456 becomes 123.456, rounds to 123, then 1.23. Math.round(float)
     * returns an int, so a value whose hundredfold exceeds the int range is clamped.
     */
    public static float roundToFloat(float value) {
        return Math.round(value * 100) / 100f;
    }


    /**
     * Decodes a picked picture downsampled towards width x height, as camera photos are, since a
     * full-size picture can run out of memory. Smaller pictures are decoded at full size.
     */
    public static Bitmap decodeSampledBitmap(ContentResolver resolver, Uri uri, int width, int height) throws IOException {
        // The first pass with inJustDecodeBounds only fills outWidth and outHeight; the stream is
        // then consumed, so it is reopened for the real decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inJustDecodeBounds = false;
        // Uses the smaller integer ratio so neither side falls below the target. Example:
        // 4000x3000 into 1000x1000 gives min(4, 3) = 3, which BitmapFactory rounds down to a power
        // of two, 2. A picture smaller than the target gives 0, decoded at full size. Width and
        // height must be nonzero or the division throws.
        options.inSampleSize = Math.min(options.outWidth / width, options.outHeight / height);
        in = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * Converts from the unit named by the flag into the display unit; matching units pass the
     * value through. Example: 100 in Celsius shown in Fahrenheit gives 100 * 9 / 5 + 32 = 212,
     * returned as "212.0".
     */
    public static String convertTemperatureToCurrentUnit(float temperature, boolean isTemperatureInCelsius) {
        if (!TEMP_IN_CELSIUS && isTemperatureInCelsius)
            temperature = temperature * 9f / 5f + 32f;
        else if (TEMP_IN_CELSIUS && !isTemperatureInCelsius)
            temperature = (temperature - 32f) * 5f / 9f;

        return String.valueOf(temperature);
    }


    /**
     * Returns if the string can be converted to a float
     *
     * @param questionableFloat input string
     * @return true if it can be parsed to float, false if exception was thrown.
     */
    public static boolean validateFloat(String questionableFloat) {
        // Float.valueOf also accepts forms such as "NaN", "Infinity" and a trailing "f", and a
        // null input throws NullPointerException, which is not caught here.
        try {
            Float.valueOf(questionableFloat).floatValue();
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Checks if there are any decimal point in the input temperature and if it is there, it checks if there are any digits after decimal points.
     * If there is no digits after decimal points it will add a 0 at the end.
     * If decimal point is not found, it will add a .0 at the end
     *
     * @param temperature - String
     * @return - Manipulated temperature String.
     */
    public static String correctDecimalPoints(String temperature) {
        // Only the first '.' counts. Examples: "25." becomes "25.0", "25" becomes "25.0", "25.5"
        // is unchanged.
        if (temperature.contains(".")) {
            if (temperature.substring(temperature.indexOf(".")).length() == 1)
                temperature += "0";
        } else {
            temperature += ".0";
        }
        return temperature;
    }

    /**
     * Capitalizes the first letter of each space-separated word and lowercases the rest: "hello
     * WORLD" becomes "Hello World". A leading space or two spaces in a row yield an empty part,
     * and substring(0, 1) on it throws.
     */
    public static String toCamelCase(String s) {
        String[] parts = s.split(" ");
        String camelCaseString = "";
        if (s.length() == 0)
            return s;
        for (String part : parts) {
            camelCaseString = camelCaseString + part.substring(0, 1).toUpperCase(Locale.getDefault()) + part.substring(1).toLowerCase() + " ";
        }
        // Drops the single space appended after the last word.
        return camelCaseString.substring(0, camelCaseString.length() - 1);
    }


    /**
     * Shows description in a bubble next to view (gravity as in SimpleTooltip, offset x/y
     * pixels), replacing any tooltip still shown. Nothing is shown while SHOW_TIPS is off.
     */
    public static void showTooltip(Context context, String description, View view, int gravity, int x, int y) {
        // Returning before dismissTooltip means a tooltip already showing stays up when tips are
        // off.
        if (!SHOW_TIPS) {
            return;
        }
        // Closes the previous tooltip before the shared reference is overwritten; otherwise it
        // could no longer be dismissed.
        dismissTooltip();
        tooltip = new SimpleTooltip.Builder(context)
                .anchorView(view)
                .text(description)
                .gravity(gravity)
                .offset(x, y)
                .build();
        tooltip.show();
    }

    /**
     * The reference is kept after dismissing; only a tooltip that is still showing is closed.
     */
    public static void dismissTooltip() {
        if (tooltip != null && tooltip.isShowing())
            tooltip.dismiss();
    }

    /**
     * Example: 212 gives (212 - 32) * 5 / 9 = 100.
     */
    public static float convertToCelsius(float fahrenheit) {
        return (((fahrenheit - 32) * 5) / 9);
    }

    /**
     * Example: 100 gives 100 * 9 / 5 + 32 = 212.
     */
    public static float convertToFahrenhiet(float celcius) {
        return ((celcius * 9) / 5) + 32;
    }
}

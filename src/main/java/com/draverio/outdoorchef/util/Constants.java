package com.draverio.outdoorchef.util;

import android.graphics.Bitmap;

import com.draverio.outdoorchef.bluetooth.AvailableBluetoothDevices;

/**
 * Static state shared across the app. ALLDEVICES makes a Handler, so this class is first used on
 * the main thread.
 */
public class Constants {
    public static AvailableBluetoothDevices ALLDEVICES = new AvailableBluetoothDevices();
    public static int SELECTED_PROBE = 1;
    public static boolean IS_BLUETOOTH_SCANNING = false;
    public static Bitmap profileImage;
}

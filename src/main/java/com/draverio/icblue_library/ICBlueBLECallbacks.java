package com.draverio.icblue_library;

import android.support.annotation.Keep;

/**
 * The ICBlue Library Callbacks
 * All callbacks used by the ICBlue library must be explicitly defined in the implementing class.
 * These callbacks can be used to pick up events so that appropriate action can be taken by the
 * implementing class.
 */
@Keep
public interface ICBlueBLECallbacks
{
    /**
     * The callback that gets called when the ICBlue Library is initialized(started).
     */
    void onServiceInitialized();

    /**
     * The callback that gets called when a scan starts.
     */
    void onScanStarted();

    /**
     * The callback that gets called as soon as the time elapses or the scanner is explicitly
     * stopped by the user.
     */
    void onScanCompleted();

    /**
     * The callback that gets called when Scan cannot start.
     * @param errorCode the scan error code
     */
    @Keep
    void onScanError(int errorCode);

    /**
     * The callback that gets called when a LE Scan found one pairable device and returns the device.
     * That may occur continuously in case of a continuous Scan or
     * individually in case of a non-continuous scan. Please cross check your requirement from the
     * list of devices found before proceeding to connect to multiple devices.
     * @param device is defined in ICBlueDevice.java
     * @see ICBlueDevice
     */
    void onPairableDeviceFound(ICBlueDevice device);

    /**
     * The callback that gets called when a pairable device successfully gets added to the
     * list of filtered devices
     * @param device is defined in ICBlueDevice.java
     * @see ICBlueDevice
     */
    void onDevicePaired(ICBlueDevice device);

    /**
     * The callback that gets called when a device gets connected successfully.
     * @param device the device that got connected
     * @param code the type of connection that occurred
     */
    void onDeviceConnected(ICBlueDevice device,int code);

    /**
     * The callback that gets called when a device gets disconnected. This callback
     * may give reason for disconnection for monitoring and debugging purposes only.
     * @param device the device that got disconnected
     * @param code the type of disconnection that occurred
     */
    void onDeviceDisconnected(ICBlueDevice device,int code);

    /**
     * The callback that gets called when a device gets force disconnected. This callback
     * may give reason for disconnection for monitoring and debugging purposes only.
     * @param device the device that got disconnected
     * @param reason of disconnection
     */
    void onDeviceForceDisconnect(ICBlueDevice device, String reason);

    /**
     * The callback that gets called when services are discovered during/after the connection.
     * @param device the device for which the services were discovered.
     * @param code the result of the service discovery
     */
    void onServicesDiscovered(ICBlueDevice device,int code);

    /**
     * The callback that gets called when notifications are disabled for a particular device.
     * @param device the device from which notifications got disabled
     * @param code the result code
     */
    void onNotificationDisabled(ICBlueDevice device,int code);

    /**
     * The callback that gets called when a notification is received from a particular ICBlue Device
     * @param device the device from which the notification was received
     * @param sensorId the corresponding sensor the data is from
     * @param name of the sensor
     * @param timestamp of the reading
     * @param temperature of the reading
     * @param humidity of the reading
     */
    void onNotificationReceived(ICBlueDevice device, int sensorId, String name, long timestamp, double temperature, double humidity);

    /**
     * The callback that gets called for every battery level read.
     *
     * @param device the device for which the battery level is being returned
     * @param data   the battery level
     */
    void onBatteryLevelRead(ICBlueDevice device, int data);

    /**
     * The callback that gets called for every firmware read request.
     *
     * @param device the device for which the firmware is being returned
     * @param firmware  the firmware version
     */
    void onFirmwareReceived(ICBlueDevice device, String firmware);

    /**
     * The callback that gets called when EZ data is received.
     * @param device (ICBlueDevice) for which the data is being returned
     * @param probe1Bytes (int)
     * @param probe2Bytes (int)
     * @param rssi (int)
     * @param deviceId (long)
     * @param probe1 (double) current temp of probe 1
     * @param button (String)
     * @param firmwareVersion (String)
     */
    void onEZDataReceived(ICBlueDevice device, int probe1Bytes, int probe2Bytes, int rssi, long deviceId, double probe1, String button, String firmwareVersion);

    /**
     * The callback that gets called when GO data is received.
     * @param device (ICBlueDevice) for which the data is being returned
     * @param probe1Bytes (int)
     * @param probe2Bytes (int)
     * @param rssi (int)
     * @param deviceId (long)
     * @param probe1 (double) current temp of probe 1
     * @param button (String)
     * @param firmwareVersion (String)
     */
    void onGODataReceived(ICBlueDevice device, int probe1Bytes, int probe2Bytes, int rssi, long deviceId, double probe1, String button, String firmwareVersion);

    /**
     * The callback that gets called when Inspector data is received.
     * @param device (ICBlueDevice) for which the temperatures are being returned
     * @param probe1Bytes (int)
     * @param probe2Bytes (int)
     * @param rssi (int)
     * @param deviceId (long)
     * @param probe1 (double) current temp of probe 1
     * @param button (String)
     * @param firmwareVersion (String)
     */
    void onInspectorDataReceived(ICBlueDevice device, int probe1Bytes, int probe2Bytes, int rssi, long deviceId, double probe1, String button, String firmwareVersion);

    /**
     * The callback that gets called when the first Dual EZ data block is received.
     * @param device (ICBlueDevice) for which the temperatures are being returned
     * @param probe1Bytes (int)
     * @param probe2Bytes (int)
     * @param probe1 (double) current temp of probe 1
     * @param button1 (long)
     * @param rssi (int)
     * @param deviceId (long)
     */
    void onDualEZData1Received(ICBlueDevice device, int probe1Bytes, int probe2Bytes, double probe1, long button1, int rssi, long deviceId);

    /**
     * The callback that gets called when the second Dual EZ data block is received.
     * @param device (ICBlueDevice) for which the temperatures are being returned
     * @param probe2 (double) current temp of probe 2
     * @param rssi (int)
     */
    void onDualEZData2Received(ICBlueDevice device, double probe2, int rssi);

    /**
     * The callback that gets called if an error occurs during communication. It is used for
     * debugging purposes only.
     * @param message containing the info about the message
     */
    void onMessage(String message);

    /**
     * The callback that gets called when remote rssi is read with the value of rssi.
     * @param device (ICBlueDevice)
     * @param rssi the rssi read
     */
    void onRSSIReceived(ICBlueDevice device, int rssi);

    /**
     * The callback that gets called when battery mode is received
     * @param device (ICBlueDevice)
     * @param data the battery mode
     */
    void onBatteryModeReceived(ICBlueDevice device,int data);

}

/*
 * Runs Bluetooth LE scans on Lollipop and later and turns each advertisement into ICBlue callback
 * events. startScan posts stopScanRunnable so that a timed scan ends in stopScan after the given
 * period, while startScanContinous starts a scan with no timer. The scanning and
 * continuousScanning flags block overlapping starts, and only stopScan clears them. The platform
 * delivers each result to onScanResult, which classifies the raw record with ICBlue.getDeviceType.
 * Receptors are reported as pairable, and every other type goes through sendData to a per-type
 * parser. Each parser reads the first manufacturer-specific data block, decodes the probe,
 * firmware and button fields, and calls the matching listener on ICBlue.getInstance().callbacks
 * when one is set.
 */
package com.draverio.icblue_library;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.draverio.icblue_library.ICBlue.ICBlueDeviceType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ICBlueScanner extends ScanCallback {
    private final String TAG = "ICBlueScanner";

    // member variables
    private long SCAN_PERIOD = 10000L;

    private BluetoothLeScanner leScanner;
    /**
     * True from a successful startScan or startScanContinous until stopScan runs. While it is set,
     * a second startScan only sends a message and returns.
     */
    private boolean scanning = false;
    private Handler handler;
    /**
     * Set by startScanContinous so that a repeated continuous start returns at once; stopScan
     * clears it together with scanning.
     */
    private boolean continuousScanning = false;

    // all the data to send in callback is created in this method
    @Override
    public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
        // getDeviceType classifies the whole advertisement record, not just the manufacturer data.
        byte[] rawBytes = result.getScanRecord().getBytes();

        ICBlue.ICBlueDeviceType type = ICBlue.getInstance().getDeviceType(rawBytes);

        // Every type other than RECEPTOR goes to sendData, which sends nothing for a type it has
        // no case for.
        if (type != ICBlueDeviceType.RECEPTOR) {
            sendData(result, type);
        } else {
            // Receptors produce no sensor readings; they are handed to the listener as pairable
            // devices together with the full ScanResult.
            ICBlueDevice device = new ICBlueDevice(result.getDevice(), type,
                    result.getRssi(), result);
            //Device is a receptor, PAIRABLE
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onPairableDeviceFound(device);
            }
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        // The platform's error code is passed on unchanged. The scanning flag is left as it was,
        // so a later startScan is refused until stopScan runs.
        if (ICBlue.getInstance().callbacks != null){
            ICBlue.getInstance().callbacks.onScanError(errorCode);
        }
    }

    // stop scan after specified SCAN_PERIOD milliseconds
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted on handler by startScan, so a timed scan ends through the same stopScan path
            // as a manual stop, including the onScanCompleted callback.
            stopScan();
        }
    };

    // Constructor
    ICBlueScanner(BluetoothAdapter bleAdapter) {
        // getBluetoothLeScanner returns null when Bluetooth is off; both start methods check
        // leScanner and send a message instead of scanning.
        leScanner = bleAdapter.getBluetoothLeScanner();
        // The no-argument Handler binds to the constructing thread's Looper, so the scanner must
        // be built on a thread that has one, and the timed stop runs on that thread.
        handler = new Handler();
        deviceTypeToScanFor = new ArrayList<ICBlueDeviceType>();

        //set default for scan
        deviceTypeToScanFor.add(ICBlueDeviceType.RECEPTOR);
        deviceTypeToScanFor.add(ICBlueDeviceType.INSPECTOR_EZ);
        deviceTypeToScanFor.add(ICBlueDeviceType.GRILLVILLE_DUAL_EZ);
        deviceTypeToScanFor.add(ICBlueDeviceType.GRILLVILLE_EZ);
        deviceTypeToScanFor.add(ICBlueDeviceType.INSPECTOR_XT);

        // setScanFilters builds an empty filter list, so the platform reports every nearby
        // advertisement and classification happens in onScanResult.
        setScanFilters();
    }

    // begin scanning
    void startScan(int mode, long scanPeriodInMilliseconds) {
        // Only one timed or continuous scan may run at a time; this guard relies on stopScan being
        // the only place that clears scanning.
        if (scanning) {
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onMessage("A Bluetooth le Scan is already in progress");
            }
            return;
        }

        // An empty type list only produces a warning; the scan below still starts.
        if (deviceTypeToScanFor.size() == 0){


            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onMessage(
                        "Add a ICBlueDeviceType to scan for. (ICBlue.SetDevicesForScan(ICBlueDeviceType t))"
                );
            }
        }

        if (leScanner != null) {
            Log.i(TAG, "scanning started");
            // Stored before starting so that the posted stop uses this period; for example,
            // startScan(mode, 5000) ends the scan through stopScan after 5 seconds.
            SCAN_PERIOD = scanPeriodInMilliseconds;
            leScanner.startScan(scanFilter, getScanSettings(mode), this);
            handler.postDelayed(stopScanRunnable, SCAN_PERIOD);
            // scanning is set only after the platform scanner's startScan returns, so a null
            // scanner leaves the flag false and a later start can try again.
            scanning = true;
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onScanStarted();
            }
        }
        else{
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onMessage("Bluetooth Le scanner is null, Scanning not initiated");
            }
        }
    }

    // end scanning
    void stopScan() {
        // The flags are cleared before the platform call, so the scanner can be started again even
        // when stopScan throws.
        scanning = false;
        continuousScanning = false;
        Log.i(TAG, "Stopping the scan");
        if (leScanner != null){
            try{
                leScanner.stopScan(this);
                if (ICBlue.getInstance().callbacks != null){
                    ICBlue.getInstance().callbacks.onScanCompleted();
                }
            }catch (IllegalStateException e){
                // The platform scanner throws IllegalStateException when the adapter is not on;
                // the exception becomes a message, and onScanCompleted is not sent.
                if (ICBlue.getInstance().callbacks != null){
                    ICBlue.getInstance().callbacks.onMessage("Could not stop scan! Check the bluetooth adapter state");
                }
            }
        }

        // Removing the pending stop keeps a manual stop from being followed by a second,
        // timer-driven stopScan and onScanCompleted.
        handler.removeCallbacks(stopScanRunnable);
    }

    // start continuously scanning (scan does not end after a predetermined amount of time)
    void startScanContinous(int mode) {
        // already scanning continuously
        if (continuousScanning) {
            // A continuous scan is already running, so the call is ignored without any callback.
            return;
        }

        // already scanning
        if (scanning) {
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onMessage("A Bluetooth le Scan is already in progress");
            }
            // A running timed scan is stopped and its timer removed, so it turns into a continuous
            // scan instead of ending after SCAN_PERIOD; no onScanCompleted is sent for it.
            leScanner.stopScan(this);
            handler.removeCallbacks(stopScanRunnable);
        }

        if (deviceTypeToScanFor.size() == 0){
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onMessage(
                        "Add a ICBlueDeviceType to scan for. (ICBlue.SetDevicesForScan(ICBlueDeviceType t))"
                );
            }
        }

        if (leScanner != null) {
            leScanner.startScan(scanFilter, getScanSettings(mode), this);
            scanning = true;
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onScanStarted();
            }
            // Set only after the scan starts, so a null scanner lets a later call try again; a
            // continuous scan ends only through stopScan.
            continuousScanning = true;
        }
        else{
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onMessage("Bluetooth Le scanner is null, Scanning not initiated");
            }

        }
    }

    // member variables to store devices to scan for and setting up scan filter
    private List<ScanFilter> scanFilter;

    /**
     * The constructor fills it with five default types; in this class it is only checked for being
     * empty before a scan starts.
     */
    private List<ICBlueDeviceType> deviceTypeToScanFor;


    // Setup scan filter (empty, no filtering)
    private void setScanFilters() {
        // An empty list passed to startScan applies no filtering, so every advertisement reaches
        // onScanResult.
        scanFilter = new ArrayList<ScanFilter>();

    }

    // get scan settings
    private ScanSettings getScanSettings(int mode) {
        ScanSettings settings;
        // Before Android M the caller's mode is used. From M on, mode is ignored and a fixed
        // low-latency, aggressive-match setup is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            settings = new ScanSettings.Builder()
                    .setScanMode(mode).build();

        } else {
            // A report delay of 0 makes the platform deliver each result at once to onScanResult,
            // which is why onBatchScanResults can stay empty.
            settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setReportDelay(0L)
                    .build();

        }

        return settings;
    }

    private void sendData(ScanResult result, ICBlueDeviceType type) {
        // Each supported type has its own parser; GRILLVILLE_DUAL_EZ uses a two-packet format,
        // while the other three share one layout.
        switch (type) {
            case GRILLVILLE_EZ:
                sendEZData(result);
                break;
            case GRILLVILLE_DUAL_EZ:
                sendDualEZData(result);
                break;
            case INSPECTOR_XT:
                sendGOData(result);
                break;
            case INSPECTOR_EZ:
                sendInspectorData(result);

                break;
        }
    }

    /**
     * Android keys manufacturer-specific data by company ID and strips that ID from the value, so
     * index 0 of the returned array is the first payload byte.
     */
    private static byte[] getManufacturerData(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return null;
        }
        SparseArray<byte[]> data = record.getManufacturerSpecificData();
        if (data == null || data.size() == 0) {
            return null;
        }
        // Only the first entry is used, so with several manufacturer blocks in one advertisement
        // the rest are ignored. Null means no record or no manufacturer data, and every caller
        // returns without a callback on null.
        return data.valueAt(0);
    }

    private void sendDualEZData(ScanResult result) {
        byte[] rawBytes = getManufacturerData(result);
        if (rawBytes == null || rawBytes.length == 0) {
            return;
        }
        String packetType = String.valueOf(rawBytes[0]);
        // Packet type 1 needs bytes 0 to 5, and any other type needs bytes 0 to 2; shorter
        // payloads are dropped before any index is read. For example, a 4-byte payload is skipped
        // when its first byte is 1 and parsed when its first byte is 2.
        if (rawBytes.length < (packetType.equals("1") ? 6 : 3)) {
            return;
        }

        ICBlueDevice device = new ICBlueDevice(
                result.getDevice(),
                ICBlue.ICBlueDeviceType.GRILLVILLE_DUAL_EZ,
                result.getRssi(),
                ICBlue.GRILLVILLE_DUAL_EZ_PRODUCT_ID);


        int rssi = result.getRssi();
        String address = result.getDevice().getAddress();



        if (packetType.equals("1")){
            address = address.replace(":", "");
            // The device ID is the last six hex digits of the address: 12:34:56:78:9A:BC becomes
            // 123456789ABC, then 789ABC, which parses as 7903932.
            long deviceId = Long.parseLong(address.substring(6, address.length()), 16);


            // These bytes are passed on as their signed Java values in -128..127; the string round
            // trip does not change the number.
            int Probe1Bytes = Integer.parseInt(String.valueOf(rawBytes[1]));
            int Probe2Bytes = Integer.parseInt(String.valueOf(rawBytes[2]));

            byte button1State = rawBytes[5];

            // Bytes 3 and 4 form a signed big-endian 16-bit value that is divided by 100. So 0x09
            // 0xC4 is 2500, giving 25.0, and 0xFF 0x38 is -200, giving -2.0.
            byte[] probeData = {rawBytes[3], rawBytes[4]};
            ByteBuffer buffer = ByteBuffer.wrap(probeData);
            buffer = buffer.order(ByteOrder.BIG_ENDIAN);
            short probeData1 = buffer.getShort();
            double probe1 = probeData1 / 100.0;

            // The button byte is passed on as its signed value widened to long.
            long button1 = Long.parseLong(Byte.toString(button1State));


            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onDualEZData1Received(
                        device,
                        Probe1Bytes, Probe2Bytes,probe1, button1, rssi, deviceId
                );
            }

        }else{
            // Packets other than type 1 carry only the second probe in bytes 1 and 2, decoded the
            // same way; they have no device ID or button field.
            byte[] probeData = {rawBytes[1], rawBytes[2]};
            ByteBuffer buffer = ByteBuffer.wrap(probeData);
            buffer = buffer.order(ByteOrder.BIG_ENDIAN);
            short probeData2 = buffer.getShort();
            double probe2 = probeData2 / 100.0;
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onDualEZData2Received(
                        device, probe2, rssi
                );
            }

        }
    }


    /**
     * Parses the shared single-probe layout: bytes 0 and 1 as signed values, byte 2 as the
     * firmware version, bytes 3 and 4 as the probe value, and byte 5 as the button state when
     * present.
     */
    private void sendInspectorData(ScanResult result) {
        int rssi = result.getRssi();
        String address = result.getDevice().getAddress();

        byte[] rawBytes = getManufacturerData(result);
        // Five bytes are the minimum for indices 0 to 4; byte 5 is optional and read only when the
        // payload is longer.
        if (rawBytes == null || rawBytes.length < 5) {
            return;
        }
        int Probe1Bytes = Integer.parseInt(String.valueOf(rawBytes[0]));
        int Probe2Bytes = Integer.parseInt(String.valueOf(rawBytes[1]));

        address = address.replace(":", "");
        long deviceId = Long.parseLong(address.substring(6, address.length()), 16);


        byte[] probeData = {rawBytes[3], rawBytes[4]};
        ByteBuffer buffer = ByteBuffer.wrap(probeData);
        buffer = buffer.order(ByteOrder.BIG_ENDIAN);
        short probeData1 = buffer.getShort();
        double probe1 = probeData1 / 100.0;


        byte firmwareVersionByte = rawBytes[2];
        // nibble shinanigans
        int lowOrder = ((int) firmwareVersionByte) & 0xF;
        // The high nibble is the major version and the low nibble the minor: 0x12 gives 1.2 and
        // 0x10 gives 1.0. The shift keeps the sign, so a byte of 0x80 or above gives a negative
        // major version and is treated as having no button.
        int highOrder = ((int) firmwareVersionByte) >> 4;
        String firmwareVersion = highOrder + "." + lowOrder;

        String button = "NA";

        // check version to see if it has a button
        boolean hasButton = false;
        // Versions after 1.0 carry a button byte: 1.0 and 0.x do not, while 1.1 and 2.0 do.
        if (highOrder > 1 || (highOrder == 1 && lowOrder != 0)) {
            hasButton = true;
        }

        // A button-capable version with only five bytes still reports NA.
        if (hasButton && rawBytes.length > 5) {
            button = Byte.toString(rawBytes[5]);
        }

        ICBlueDevice device = new ICBlueDevice(
                result.getDevice(),
                ICBlue.ICBlueDeviceType.INSPECTOR_EZ,
                result.getRssi(),
                ICBlue.INSPECTOR_EZ_PRODUCT_ID
        );

        if (ICBlue.getInstance().callbacks != null){
            ICBlue.getInstance().callbacks.onInspectorDataReceived(
                    device,
                    Probe1Bytes, Probe2Bytes, rssi, deviceId, probe1, button, firmwareVersion
            );
        }

    }

    /**
     * Uses the same layout and version rules as sendInspectorData; only the device type, the
     * product ID and the onGODataReceived listener differ.
     */
    private void sendGOData(ScanResult result) {
        int rssi = result.getRssi();
        String address = result.getDevice().getAddress();

        byte[] rawBytes = getManufacturerData(result);
        if (rawBytes == null || rawBytes.length < 5) {
            return;
        }
        int Probe1Bytes = Integer.parseInt(String.valueOf(rawBytes[0]));
        int Probe2Bytes = Integer.parseInt(String.valueOf(rawBytes[1]));

        address = address.replace(":", "");
        long deviceId = Long.parseLong(address.substring(6, address.length()), 16);


        byte[] probeData = {rawBytes[3], rawBytes[4]};
        ByteBuffer buffer = ByteBuffer.wrap(probeData);
        buffer = buffer.order(ByteOrder.BIG_ENDIAN);
        short probeData1 = buffer.getShort();
        double probe1 = probeData1 / 100.0;


        byte firmwareVersionByte = rawBytes[2];
        // nibble shinanigans
        int lowOrder = ((int) firmwareVersionByte) & 0xF;
        int highOrder = ((int) firmwareVersionByte) >> 4;
        String firmwareVersion = highOrder + "." + lowOrder;

        String button = "NA";

        // check version to see if it has a button
        boolean hasButton = false;
        if (highOrder > 1 || (highOrder == 1 && lowOrder != 0)) {
            hasButton = true;
        }

        if (hasButton && rawBytes.length > 5) {
            button = Byte.toString(rawBytes[5]);
        }


        ICBlueDevice device = new ICBlueDevice(
                result.getDevice(),
                ICBlue.ICBlueDeviceType.INSPECTOR_XT,
                result.getRssi(),
                ICBlue.GRILLVILLE_GO_PRODUCT_ID
        );

        if (ICBlue.getInstance().callbacks != null){
            ICBlue.getInstance().callbacks.onGODataReceived(
                    device,
                    Probe1Bytes, Probe2Bytes, rssi, deviceId, probe1, button, firmwareVersion
            );
        }

    }

    /**
     * Uses the same layout as sendInspectorData and reports through onEZDataReceived. It also
     * sends a message on every call before the length check, so even a dropped packet produces
     * one.
     */
    private void sendEZData(ScanResult result) {
        if (ICBlue.getInstance().callbacks != null){
            ICBlue.getInstance().callbacks.onMessage("Sending data for ez");
        }

        int rssi = result.getRssi();
        String address = result.getDevice().getAddress();

        byte[] rawBytes = getManufacturerData(result);
        if (rawBytes == null || rawBytes.length < 5) {
            return;
        }
        int Probe1Bytes = Integer.parseInt(String.valueOf(rawBytes[0]));
        int Probe2Bytes = Integer.parseInt(String.valueOf(rawBytes[1]));

        address = address.replace(":", "");
        long deviceId = Long.parseLong(address.substring(6, address.length()), 16);


        byte[] probeData = {rawBytes[3], rawBytes[4]};
        ByteBuffer buffer = ByteBuffer.wrap(probeData);
        buffer = buffer.order(ByteOrder.BIG_ENDIAN);
        short probeData1 = buffer.getShort();
        double probe1 = probeData1 / 100.0;


        byte firmwareVersionByte = rawBytes[2];
        // nibble shinanigans
        int lowOrder = ((int) firmwareVersionByte) & 0xF;
        int highOrder = ((int) firmwareVersionByte) >> 4;
        String firmwareVersion = highOrder + "." + lowOrder;

        String button = "NA";

        // check version to see if it has a button
        boolean hasButton = false;
        if (highOrder > 1 || (highOrder == 1 && lowOrder != 0)) {
            hasButton = true;
        }

        if (hasButton && rawBytes.length > 5) {
            button = Byte.toString(rawBytes[5]);
        }

        ICBlueDevice device = new ICBlueDevice(
                result.getDevice(),
                ICBlue.ICBlueDeviceType.GRILLVILLE_EZ,
                result.getRssi(),
                ICBlue.GRILLVILLE_EZ_PRODUCT_ID
        );

        if (ICBlue.getInstance().callbacks != null){
            ICBlue.getInstance().callbacks.onEZDataReceived(
                    device,
                    Probe1Bytes, Probe2Bytes, rssi, deviceId, probe1, button, firmwareVersion
            );
        }

    }

    // batch results are not used
    @Override
    public void onBatchScanResults(List<ScanResult> results) {}
}

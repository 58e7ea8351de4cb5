/*
 * Scans for the same devices on platforms older than Lollipop through the adapter's startLeScan
 * and stopLeScan, and turns each advertisement into ICBlue callback events. startScan posts
 * stopScanRunnable to end a timed scan after the given period, stopScan removes that post and
 * stops at once, and startScanContinous starts a scan with no timer. The platform calls onLeScan
 * with the raw scan record, which ICBlue.getDeviceType classifies; receptors are reported as
 * pairable, and the rest go through sendData to a per-type parser. The parsers index the whole
 * scan record directly, and no scanning flags are kept, so repeated starts are not refused.
 */
package com.draverio.icblue_library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ICBlueScannerBelowLollipop implements BluetoothAdapter.LeScanCallback {
    private final String TAG = "ScannerBelowLollipop";

    private BluetoothAdapter bluetoothAdapter;

    private Handler handler;

    /**
     * Holds this scanner so that the anonymous Runnable, where this means the Runnable itself, can
     * pass it to stopLeScan.
     */
    private ICBlueScannerBelowLollipop instance;

    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            // With the adapter null or off, the timer does nothing and no onScanCompleted is sent.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.stopLeScan(instance);
                if (ICBlue.getInstance().callbacks != null){
                    ICBlue.getInstance().callbacks.onScanCompleted();
                }
            }
        }
    };

    ICBlueScannerBelowLollipop(BluetoothAdapter bleAdapter) {
        instance = this;
        bluetoothAdapter = bleAdapter;
        // The Handler binds to the constructing thread's Looper, so the timed stop runs on that
        // thread.
        handler = new Handler();
    }


    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // getDeviceType classifies the full raw record as received, and the parsers later index
        // that same record.
        ICBlue.ICBlueDeviceType deviceType = ICBlue.getInstance().getDeviceType(scanRecord);
        if (ICBlue.getInstance().callbacks != null){
            // A message with the detected type is sent for every advertisement, before any further
            // handling.
            ICBlue.getInstance().callbacks.onMessage("Type found : " + deviceType);
        }

        if (deviceType != ICBlue.ICBlueDeviceType.RECEPTOR) {

            sendData(device, scanRecord, rssi, deviceType);
        } else {
            //Device is a receptor, PAIRABLE
            ICBlueDevice icDevice = new ICBlueDevice(device, deviceType, rssi);
            // Receptors are reported as pairable with only the device, type and RSSI; there is no
            // ScanResult on this path.
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onPairableDeviceFound(icDevice);
            }
        }
    }


    // begin scanning
    @Deprecated
    void startScan(long SCAN_PERIOD) {
        Log.i(TAG, "startScan: starting a new le scan");
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(this);
            // The stop is scheduled only when the scan started, replacing the stop of an earlier
            // timed scan. With the adapter null or off nothing happens and no callback is sent.
            handler.removeCallbacks(stopScanRunnable);
            handler.postDelayed(stopScanRunnable, SCAN_PERIOD);
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onScanStarted();
            }
        }
    }

    // end scanning
    @Deprecated
    void stopScan() {
        // The pending timer is removed first, even with the adapter off, so it cannot send a later
        // onScanCompleted.
        handler.removeCallbacks(stopScanRunnable);

        // onScanCompleted is sent only when the adapter is present and on.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.stopLeScan(this);
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onScanCompleted();
            }
        }
    }

    // start continuously scanning (scan does not end after a predetermined amount of time)
    void startScanContinous() {
        // Removing the timer lets a running timed scan continue with no end. No onScanStarted is
        // sent on this path, and the scan ends only through stopScan.
        handler.removeCallbacks(stopScanRunnable);

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(this);
        }

    }


    private void sendData(BluetoothDevice device, byte[] rawBytes, int rssi, ICBlue.ICBlueDeviceType type) {
        // A type without a case is dropped silently; the parsers set the device type themselves
        // rather than using the type argument.
        switch (type) {
            case GRILLVILLE_EZ:
                sendEZData(device, rawBytes, rssi, type);

                break;
            case GRILLVILLE_DUAL_EZ:
                sendDualEZData(device, rawBytes, rssi, type);
                break;
            case INSPECTOR_XT:
                sendGOData(device, rawBytes, rssi, type);
                break;
            case INSPECTOR_EZ:
                sendInspectorData(device, rawBytes, rssi, type);
                break;
        }

    }

    /**
     * Indices count from the start of the raw advertisement record, not from a manufacturer data
     * block: bytes 0 and 1 are signed values, byte 2 is the firmware version, bytes 3 and 4 are a
     * big-endian signed value divided by 100, and byte 5 is the optional button.
     */
    private void sendEZData(BluetoothDevice device, byte[] rawBytes, int rssi, ICBlue.ICBlueDeviceType type) {
        if (rawBytes == null || rawBytes.length < 5) {
            return;
        }
        String address = device.getAddress();
        int Probe1Bytes = Integer.parseInt(String.valueOf(rawBytes[0]));
        int Probe2Bytes = Integer.parseInt(String.valueOf(rawBytes[1]));

        address = address.replace(":", "");
        // Takes the last six hex digits of the address: 12:34:56:78:9A:BC gives 789ABC, which is
        // 7903932.
        long deviceId = Long.parseLong(address.substring(6, address.length()), 16);


        byte[] probeData = {rawBytes[3], rawBytes[4]};
        ByteBuffer buffer = ByteBuffer.wrap(probeData);
        buffer = buffer.order(ByteOrder.BIG_ENDIAN);
        short probeData1 = buffer.getShort();
        double probe1 = probeData1 / 100.0;


        byte firmwareVersionByte = rawBytes[2];
        // nibble shinanigans
        int lowOrder = ((int) firmwareVersionByte) & 0xF;
        // The nibbles give the version, so 0x21 becomes 2.1. A byte of 0x80 or above gives a
        // negative major version because the shift keeps the sign.
        int highOrder = ((int) firmwareVersionByte) >> 4;
        String firmwareVersion = highOrder + "." + lowOrder;

        String button = "NA";

        // check version to see if it has a button
        boolean hasButton = false;
        // Versions above 1.0 are read as having a button, so 1.1 does and 1.0 does not.
        if (highOrder > 1 || (highOrder == 1 && lowOrder != 0)) {
            hasButton = true;
        }

        if (hasButton && rawBytes.length > 5) {
            button = Byte.toString(rawBytes[5]);
        }

        // The device object is built only when a listener is set to receive it.
        if (ICBlue.getInstance().callbacks != null){

            ICBlueDevice iccDevice = new ICBlueDevice(
                    device,
                    ICBlue.ICBlueDeviceType.GRILLVILLE_EZ,
                    rssi
            );

            ICBlue.getInstance().callbacks.onEZDataReceived(
                    iccDevice,
                    Probe1Bytes, Probe2Bytes, rssi, deviceId, probe1, button, firmwareVersion
            );
        }

    }

    /**
     * Uses the same decoding as sendEZData, with INSPECTOR_XT set on the device.
     */
    private void sendGOData(BluetoothDevice device, byte[] rawBytes, int rssi, ICBlue.ICBlueDeviceType type) {
        if (rawBytes == null || rawBytes.length < 5) {
            return;
        }
        String address = device.getAddress();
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

        ICBlueDevice iccDevice = new ICBlueDevice(
                device,
                ICBlue.ICBlueDeviceType.INSPECTOR_XT,
                rssi
        );

        if (ICBlue.getInstance().callbacks != null){
            ICBlue.getInstance().callbacks.onEZDataReceived(
                    iccDevice,
                    Probe1Bytes, Probe2Bytes, rssi, deviceId, probe1, button, firmwareVersion
            );
        }

    }

    /**
     * Uses the same decoding as sendEZData, with INSPECTOR_EZ set on the device.
     */
    private void sendInspectorData(BluetoothDevice device, byte[] rawBytes, int rssi, ICBlue.ICBlueDeviceType type) {
        if (rawBytes == null || rawBytes.length < 5) {
            return;
        }
        String address = device.getAddress();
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

        ICBlueDevice iccDevice = new ICBlueDevice(
                device,
                ICBlue.ICBlueDeviceType.INSPECTOR_EZ,
                rssi
        );

        if (ICBlue.getInstance().callbacks != null){
            ICBlue.getInstance().callbacks.onEZDataReceived(
                    iccDevice,
                    Probe1Bytes, Probe2Bytes, rssi, deviceId, probe1, button, firmwareVersion
            );
        }

    }

    /**
     * Type 1 packets need six bytes and carry two signed byte values, the first probe and a
     * button. Other packets need three bytes and carry only the second probe.
     */
    private void sendDualEZData(BluetoothDevice device, byte[] rawBytes, int rssi, ICBlue.ICBlueDeviceType type) {
        if (rawBytes == null || rawBytes.length == 0) {
            return;
        }
        String packetType = String.valueOf(rawBytes[0]);
        if (rawBytes.length < (packetType.equals("1") ? 6 : 3)) {
            return;
        }
        ICBlueDevice iccDevice = new ICBlueDevice(
                device,
                ICBlue.ICBlueDeviceType.GRILLVILLE_DUAL_EZ,
                rssi
        );

        String address = device.getAddress();


        if (packetType.equals("1")){
            address = address.replace(":", "");
            // Takes the last six hex digits of the address as the device ID, as in sendEZData.
            long deviceId = Long.parseLong(address.substring(6, address.length()), 16);


            int Probe1Bytes = Integer.parseInt(String.valueOf(rawBytes[1]));
            int Probe2Bytes = Integer.parseInt(String.valueOf(rawBytes[2]));

            byte button1State = rawBytes[5];

            byte[] probeData = {rawBytes[3], rawBytes[4]};
            ByteBuffer buffer = ByteBuffer.wrap(probeData);
            buffer = buffer.order(ByteOrder.BIG_ENDIAN);
            short probeData1 = buffer.getShort();
            // A signed big-endian value divided by 100, so 0x0B 0xB8 is 3000, reported as 30.0.
            double probe1 = probeData1 / 100.0;

            long button1 = Long.parseLong(Byte.toString(button1State));


            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onDualEZData1Received(
                        iccDevice,
                        Probe1Bytes, Probe2Bytes,probe1, button1, rssi, deviceId
                );
            }

        }else{
            // The second probe sits in bytes 1 and 2 and uses the same big-endian, divide-by-100
            // rule.
            byte[] probeData = {rawBytes[1], rawBytes[2]};
            ByteBuffer buffer = ByteBuffer.wrap(probeData);
            buffer = buffer.order(ByteOrder.BIG_ENDIAN);
            short probeData2 = buffer.getShort();
            double probe2 = probeData2 / 100.0;
            if (ICBlue.getInstance().callbacks != null){
                ICBlue.getInstance().callbacks.onDualEZData2Received(
                        iccDevice, probe2, rssi
                );
            }

        }
    }
}

/*
 * Represents one advertised sensor and, once connected, serves as the GATT callback for its own
 * connection: connect passes this object to connectGatt, so every Bluetooth event for the device
 * arrives in the overridden callback methods below. Reads, writes and notification switches go
 * into taskQueue through enqueue, and nextRequest starts them one at a time. operationInProgress
 * is the shared flag that the completion callbacks, or a request that starts nothing, clear before
 * the next request is pulled. A bonded connection starts service discovery after a delay, and
 * discovery in turn queues the request that enables temperature notifications, whose payloads are
 * parsed into temperature and humidity. Results and state changes go to the listener held in
 * ICBlue.getInstance().callbacks, which several methods check for null before use.
 */
package com.draverio.icblue_library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class ICBlueDevice extends BluetoothGattCallback {

    /**
     * Log tag for this class's own messages; the notification methods log some errors under a
     * separate literal tag instead.
     */
    private final String TAG = ICBlueDevice.class.getSimpleName();

    /**
     * Notifying characteristic in the temperature service; onCharacteristicChanged parses its
     * payload, and enableNotifications and disableNotifications switch it through the CCC_ID
     * descriptor.
     */
    private final UUID TEMPERATURE_CHARACTERISTIC = UUID.fromString("b46e6240-dc0f-11e3-b30d-0002a5d5c51b");
    /**
     * Descriptor that enableNotifications and disableNotifications write with the enable or
     * disable value; onDescriptorWrite checks for it before reporting a disabled notification.
     */
    private final UUID CCC_ID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Read from the battery service; onCharacteristicRead decodes its first byte as an unsigned 8
     * bit value into batteryLevel.
     */
    private final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Read from the firmware service; onCharacteristicRead takes its value as a string from offset
     * 0.
     */
    private final UUID FIRMWARE_CHARACTERISTIC = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Single byte read and written in the battery mode service. In the code below, bit 0 is the
     * flag set by updateBatteryMode and bit 1 is the unit bit set by setUnitToCelsius.
     */
    private final UUID BATTERY_MODE_CHARACTERISTIC = UUID.fromString("aeedff60-dc0f-11e3-831b-0002a5d5c51b");


    /**
     * Delay between a bonded connection and the discoverServices call, which is posted on ICBlue's
     * handler.
     */
    private final long SERVICE_DISCOVERY_DELAY = 1600;  //ms

    // Connection state
    private ICBlue.ConnectionState connectionState = ICBlue.ConnectionState.DISCONNECTED;

    /**
     * Fixed at construction; it decides isConnectionPossible and, in nextRequest, whether
     * firmware, battery level and notification requests run or are skipped.
     */
    private ICBlue.ICBlueDeviceType deviceType;
    /**
     * The last three bytes of the MAC address read as one hex number, set the same way by every
     * constructor.
     */
    private long serialNumber;
    /**
     * Set by connect and replaced by whatever gatt onConnectionStateChange reports; while it is
     * null, enqueue refuses requests.
     */
    private BluetoothGatt bluetoothGatt = null;
    /**
     * Stored by connect so that the reconnect posted by devicePaired uses the same auto connect
     * choice.
     */
    private boolean autoConnect = true;
    /**
     * False for the four device types listed in the constructors and for the address-only
     * constructor. It is only reported through isConnectionPossible; connect does not check it.
     */
    private boolean isConnectionPossible = true;


    // -1 is unknown: each is resolved from the product id when first asked for.
    private int lowerRange = -1;
    /**
     * Once set, neither range is recomputed, so a product id that arrives later in a notification
     * does not change a range already resolved.
     */
    private int higherRange = -1;

    // data parsed from advertisement packets
    private int rssi;

    // Data obtained from onCharacteristicChanged
    private double temperature = 0.0;

    // Data read from onCharacteristicRead
    private int batteryLevel = 100;
    /**
     * Stays "-" until a firmware read completes in onCharacteristicRead.
     */
    private String firmware = "-";

    // Data of the battery mode characteristic. The int batteryMode is calculated from batteryModeArray when it is read or
    // written. batteryModeArray holds the last raw value and is used to build the value written to the battery mode characteristic.
    private int batteryMode = 0;
    /**
     * setUnitToCelsius and updateBatteryMode refuse to build a new value while this is null, and
     * onCharacteristicChanged treats null as a cue to ask for it.
     */
    private byte[] batteryModeArray = null;

    private BluetoothDevice bluetoothDevice;

    // Queue for FIFO processing of bluetooth methods
    private Queue<ICBlue.Request> taskQueue = new LinkedList<>();
    private boolean operationInProgress = false;

    // Device information
    private int productId = -1;
    /**
     * Keeps this default unless a constructor sets it from the device or scan record name, or a
     * notification sets it from ICBlue.getProductName for the received product id.
     */
    private String productName = "ICBLUE";

    /**
     * Built from a bare device: the type is UNKNOWN, the RSSI is -1000 until a reading exists, and
     * the connection is marked impossible.
     */
    public ICBlueDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceType = ICBlue.ICBlueDeviceType.UNKNOWN;
        this.rssi = -1000;
        this.isConnectionPossible = false;
        // The address with colons removed keeps its last six hex digits, so an address ending in
        // AB:CD:EF gives 0xABCDEF, which is 11259375.
        this.serialNumber = Long.parseLong((this.bluetoothDevice.getAddress().replace(":", "").substring(6)), 16);
    }

    /**
     * Used for scan results with a known type; the name comes from the device and falls back to
     * "ICBlue" when it is null.
     */
    ICBlueDevice(BluetoothDevice bluetoothDevice, ICBlue.ICBlueDeviceType deviceType, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceType = deviceType;
        this.rssi = rssi;

        this.productName = bluetoothDevice.getName() != null ? bluetoothDevice.getName() : "ICBlue";

        this.serialNumber = Long.parseLong((this.bluetoothDevice.getAddress().replace(":", "").substring(6)), 16);

        // The four listed types are marked as not connectable; every other type, including
        // UNKNOWN, is marked connectable.
        switch (this.deviceType) {
            case GRILLVILLE_EZ:
                this.isConnectionPossible = false;
                break;
            case INSPECTOR_XT:
                this.isConnectionPossible = false;
                break;
            case INSPECTOR_EZ:
                this.isConnectionPossible = false;
                break;
            case GRILLVILLE_DUAL_EZ:
                this.isConnectionPossible = false;
                break;
            default:
                this.isConnectionPossible = true;
                break;
        }
    }

    /**
     * Like the previous constructor, but stores the product id so that the temperature ranges can
     * be resolved before any notification; productName keeps its default.
     */
    ICBlueDevice(BluetoothDevice bluetoothDevice, ICBlue.ICBlueDeviceType deviceType, int rssi, int productId) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceType = deviceType;
        this.productId = productId;
        this.rssi = rssi;

        this.serialNumber = Long.parseLong((this.bluetoothDevice.getAddress().replace(":", "").substring(6)), 16);

        switch (this.deviceType) {
            case GRILLVILLE_EZ:
                this.isConnectionPossible = false;
                break;
            case INSPECTOR_XT:
                this.isConnectionPossible = false;
                break;
            case INSPECTOR_EZ:
                this.isConnectionPossible = false;
                break;
            case GRILLVILLE_DUAL_EZ:
                this.isConnectionPossible = false;
                break;
            default:
                this.isConnectionPossible = true;
                break;
        }
    }

    /**
     * Takes the name from the scan record on API 21 and later, and uses "ICBlue" on older versions
     * or when the record has no name.
     */
    ICBlueDevice(BluetoothDevice bluetoothDevice, ICBlue.ICBlueDeviceType deviceType, int rssi, ScanResult result) {
        this.bluetoothDevice = bluetoothDevice;
        this.deviceType = deviceType;
        this.rssi = rssi;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.productName = result.getScanRecord().getDeviceName() != null ? result.getScanRecord().getDeviceName() : "ICBlue";
        } else {
            this.productName = "ICBlue";
        }
        this.serialNumber = Long.parseLong((this.bluetoothDevice.getAddress().replace(":", "").substring(6)), 16);

        switch (this.deviceType) {
            case GRILLVILLE_EZ:
                this.isConnectionPossible = false;
                break;
            case INSPECTOR_XT:
                this.isConnectionPossible = false;
                break;
            case INSPECTOR_EZ:
                this.isConnectionPossible = false;
                break;
            case GRILLVILLE_DUAL_EZ:
                this.isConnectionPossible = false;
                break;
            default:
                this.isConnectionPossible = true;
                break;
        }
    }


    public BluetoothDevice getBluetoothDevice() {
        return this.bluetoothDevice;
    }

    public ICBlue.ICBlueDeviceType getDeviceType() { return this.deviceType;}

    /**
     * connect uses this address to fetch a fresh device object from the adapter.
     */
    public String getMacAddress() { return this.bluetoothDevice.getAddress(); }

    /**
     * Battery mode byte as 0 to 255, updated by completed reads and writes of that characteristic.
     */
    public int getBatteryMode() { return batteryMode; }

    public int getRssi() { return rssi; }

    public int getBatteryLevel() { return batteryLevel; }

    public String getFirmware() { return firmware; }

    /**
     * Returns the platform bond state constant of the wrapped device, such as
     * BluetoothDevice.BOND_BONDED.
     */
    public int getBondState() { return this.bluetoothDevice.getBondState(); }

    public boolean isConnectionPossible() { return isConnectionPossible; }

    /**
     * Resolved once from productId and then cached; see getTemperatureLowerRange.
     */
    public int getLowerRange() {
        return getTemperatureLowerRange();
    }

    public int getHigherRange() {
        return getTemperatureHigherRange();
    }

    public ICBlue.ConnectionState getConnectionState() {
        return connectionState;
    }

    public BluetoothGatt getBluetoothGatt() {
        return this.bluetoothGatt;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Last value parsed from a notification, 0.0 until the first one arrives.
     */
    public double getTemperature() {
        return this.temperature;
    }

    public long getSerialNumber() {
        return this.serialNumber;
    }


    // Handles the Queue and request to devices
    boolean enqueue(ICBlue.Request request) {
        // Requests are accepted only while a gatt exists. Otherwise false is returned and the
        // request is dropped rather than kept for later.
        if (bluetoothGatt != null) {
            // Calling nextRequest right after adding starts the request at once when nothing is
            // outstanding; otherwise it waits behind earlier requests.
            taskQueue.add(request);
            nextRequest();
            return true;
        }
        return false;
    }

    /**
     * Android's BluetoothGatt accepts only one outstanding operation at a time, so requests run
     * one by one. operationInProgress is set here and cleared by the matching completion callback,
     * which then pulls the next request. A request that starts no operation clears it and pulls
     * the next request itself.
     */
    private void nextRequest() {
        // If there is still a request in progress, don't perform the next request
        if (operationInProgress) {
            return;
        }

        // Deal with all existing requests
        ICBlue.Request currentRequest = taskQueue.poll();
        // An empty queue leaves operationInProgress false, so the next enqueue starts its request
        // at once.
        if (currentRequest == null) return;

        // Set before the switch, so any request that ends without a callback must clear it itself,
        // as the skip branches do.
        operationInProgress = true;

        switch (currentRequest.type) {
            case READ_FIRMWARE:
                // Firmware, battery level and notification requests run only on RECEPTOR devices;
                // for any other type the request is skipped and the queue moves straight on.
                if (getDeviceType() == ICBlue.ICBlueDeviceType.RECEPTOR) {
                    readFirmware();
                } else {
                    operationInProgress = false;
                    nextRequest();
                }
                break;
            case READ_BATTERY_LEVEL:
                if (getDeviceType() == ICBlue.ICBlueDeviceType.RECEPTOR) {
                    readBatteryLevel();
                } else {
                    operationInProgress = false;
                    nextRequest();
                }
                break;
            case ENABLE_NOTIFICATIONS:
                if (getDeviceType() == ICBlue.ICBlueDeviceType.RECEPTOR) {
                    enableNotifications();
                } else {
                    operationInProgress = false;
                    nextRequest();
                }
                break;
            case DISABLE_NOTIFICATIONS:
                if (getDeviceType() == ICBlue.ICBlueDeviceType.RECEPTOR) {
                    disableNotifications();
                } else {
                    operationInProgress = false;
                    nextRequest();
                }
                break;
            case SET_BATTERY_MODE:
                // Battery mode and unit requests run for every device type and carry their flag in
                // data.
                updateBatteryMode(currentRequest.data);
                break;
            case GET_BATTERY_MODE:
                readBatteryMode();
                break;
            case SET_UNIT:
                setUnitToCelsius(currentRequest.data);
                break;
            default:
                break;
        }
    }

    // The following methods execute bluetooth functions called when processing the queue
    private void setUnitToCelsius(boolean unit) {
        // Without a known battery mode byte no new value can be built, so a read is asked for and
        // this request is dropped, not put back in the queue.
        if (batteryModeArray == null) {
            ICBlue.getInstance().callbacks.onMessage("Wait for onBatteryModeReceived callback before setting the display unit");
            ICBlue.getInstance().readBatteryMode(this);
        } else {
            if (bluetoothGatt != null) {

                BluetoothGattCharacteristic batteryModeCharacteristic = bluetoothGatt.getService(ICBlue.getInstance().BATTERY_MODE_SERVICE).getCharacteristic(BATTERY_MODE_CHARACTERISTIC);

                if (batteryModeCharacteristic != null) {
                    // Masking turns the signed byte into 0 to 255 before it is padded out to eight
                    // binary digits.
                    int intValue = batteryModeArray[0] & 0xFF;

                    String s = String.format("%8s", Integer.toBinaryString(intValue)).replace(' ', '0');

                    String lowestDigit = String.valueOf(s.charAt(s.length() - 1));
                    // Keeps the top six bits and drops bits 1 and 0; bit 0 is put back unchanged
                    // after the new unit bit. For 0x05, 00000101 gives 000001 and 1, so true
                    // builds 00000111 (7) and false builds 00000101 (5).
                    String excludingLowestDigit = s.substring(0, s.length() - 2);

                    // Add the bit for the unit type to the current string
                    String newBinaryValue = unit ? excludingLowestDigit + "1" + lowestDigit : excludingLowestDigit + "0" + lowestDigit;

                    // Turn the string to a byte and send the request to the characteristic
                    byte newByte = Byte.parseByte(newBinaryValue, 2);
                    byte[] resultBytes = ByteBuffer.allocate(1).put(newByte).array();
                    batteryModeCharacteristic.setValue(resultBytes);
                    // On a successful start the write stays outstanding, and onCharacteristicWrite
                    // clears the flag.
                    if (bluetoothGatt.writeCharacteristic(batteryModeCharacteristic)) {
                        return;
                    }
                }
            }
        }
        // Reached when nothing was written: there is no battery mode byte yet, no gatt or
        // characteristic, or the write failed to start.
        operationInProgress = false;
        nextRequest();
    }


    /**
     * Sets bit 0 of the battery mode byte to turn the mode on; turning it off writes 0 for the
     * whole byte.
     */
    private void updateBatteryMode(boolean isLowBatteryModeActive) {
        if (batteryModeArray == null) {
            ICBlue.getInstance().callbacks.onMessage("Wait for onBatteryModeReceived callback before updating the battery mode");
            ICBlue.getInstance().readBatteryMode(this);
            // This branch advances the queue itself, because the shared fall-through below sits
            // inside the else branch.
            operationInProgress = false;
            nextRequest();
        } else {
            if (bluetoothGatt != null) {

                BluetoothGattCharacteristic batteryModeCharacteristic = bluetoothGatt.getService(ICBlue.getInstance().BATTERY_MODE_SERVICE).getCharacteristic(BATTERY_MODE_CHARACTERISTIC);

                if (batteryModeCharacteristic != null) {
                    int intValue = batteryModeArray[0] & 0xff;

                    String s = String.format("%8s", Integer.toBinaryString(intValue)).replace(' ', '0');

                    // Example: 0x02 is 00000010; it keeps 0000001 and appends 1, so true writes
                    // 00000011 (3). False writes 0 whatever the stored bits were, which clears the
                    // unit bit as well.
                    String excludingLowestDigit = s.substring(0, s.length() - 1);
                    String newBinaryValue = isLowBatteryModeActive ? excludingLowestDigit + "1" : "0";


                    byte newByte = Byte.parseByte(newBinaryValue, 2);
                    byte[] resultBytes = ByteBuffer.allocate(1).put(newByte).array();
                    batteryModeCharacteristic.setValue(resultBytes);
                    if (bluetoothGatt.writeCharacteristic(batteryModeCharacteristic)) {
                        return;
                    }


                }

            }
            // Reached only when nothing was written, so no write callback will come.
            operationInProgress = false;
            nextRequest();

        }
    }


    /**
     * Starts a read of the battery mode byte; onCharacteristicRead stores it in batteryModeArray
     * and batteryMode and reports it.
     */
    private void readBatteryMode() {
        if (this.bluetoothGatt != null) {
            BluetoothGattService batteryService = this.bluetoothGatt.getService(ICBlue.getInstance().BATTERY_MODE_SERVICE);
            if (batteryService != null) {
                BluetoothGattCharacteristic dc = batteryService.getCharacteristic(BATTERY_MODE_CHARACTERISTIC);
                if (dc != null && this.bluetoothGatt.readCharacteristic(dc)) {
                    Log.i(TAG, "readBatteryMode: Requesting battery mode info");
                    return;
                }
            }
        }
        // Reached only when nothing was read, so no read callback will come.
        operationInProgress = false;
        nextRequest();
    }

    /**
     * Starts a battery level read; the value arrives in onCharacteristicRead.
     */
    private void readBatteryLevel() {
        if (this.bluetoothGatt != null) {
            BluetoothGattService s = bluetoothGatt.getService(ICBlue.getInstance().BATTERY_SERVICE);
            if (s != null) {
                BluetoothGattCharacteristic cc = s.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC);
                if (cc != null && bluetoothGatt.readCharacteristic(cc)) {
                    Log.i(TAG, "readBatteryLevel: requesting battery level info");
                    return;
                }
            }
        }
        // Reached only when nothing was read, so no read callback will come.
        operationInProgress = false;
        nextRequest();
    }

    /**
     * Any exception raised while looking up the service or starting the read is caught and treated
     * as nothing read.
     */
    private void readFirmware() {
        if (this.bluetoothGatt != null) {
            try {
                BluetoothGattService s = this.bluetoothGatt.getService(ICBlue.getInstance().FIRMWARE_SERVICE);

                if (s != null) {
                    BluetoothGattCharacteristic cc = s.getCharacteristic(FIRMWARE_CHARACTERISTIC);
                    if (this.bluetoothGatt.readCharacteristic(cc)) {
                        Log.i(TAG, "readfirmware: requesting firmware info");
                        return;
                    }
                }
            } catch (NullPointerException e) {
                // Nothing was read, so the queue moves on below.
            } catch (Exception e) {
                // Nothing was read, so the queue moves on below.
            }
        }
        // Reached only when nothing was read, so no read callback will come.
        operationInProgress = false;
        nextRequest();
    }

    /**
     * Turns off local notification delivery first, then writes the disable value to the
     * descriptor. That write completes in onDescriptorWrite, which reports onNotificationDisabled.
     */
    private void disableNotifications() {
        //Tell device to stop sending notifications
        if (this.bluetoothGatt != null) {
            BluetoothGattService s = bluetoothGatt.getService(ICBlue.getInstance().TEMPERATURE_SERVICE);
            if (s != null) {
                Log.i(TAG, "Requesting disable notification");

                BluetoothGattCharacteristic cc = s.getCharacteristic(TEMPERATURE_CHARACTERISTIC);

                // This result is overwritten by the descriptor write result, so only the
                // descriptor write decides success.
                boolean success = bluetoothGatt.setCharacteristicNotification(cc, false);

                BluetoothGattDescriptor descriptor = cc.getDescriptor(CCC_ID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    success = bluetoothGatt.writeDescriptor(descriptor);
                    if (!success) {
                        if (ICBlue.getInstance().callbacks != null) {
                            ICBlue.getInstance().callbacks.onMessage("Disabling notification failed on device " + this.bluetoothGatt.getDevice().getAddress());
                        }
                    } else {
                        return;
                    }
                }
            }
        } else {
            Log.e("ICblueConnect", "bluetoothgatt is null!!!, disabling notification failed...");
        }
        // Reached only when no descriptor write was issued, so no onDescriptorWrite will come.
        operationInProgress = false;
        nextRequest();
    }


    /**
     * Works like disableNotifications but writes the enable value, and it also reports a missing
     * descriptor through onMessage. Completion comes through onDescriptorWrite, which sends no
     * enable callback.
     */
    private void enableNotifications() {
        if (this.bluetoothGatt != null) {
            BluetoothGattService s = bluetoothGatt.getService(ICBlue.getInstance().TEMPERATURE_SERVICE);
            if (s != null) {
                BluetoothGattCharacteristic cc = s.getCharacteristic(TEMPERATURE_CHARACTERISTIC);

                boolean success = bluetoothGatt.setCharacteristicNotification(cc, true);

                BluetoothGattDescriptor descriptor = cc.getDescriptor(CCC_ID);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    success = bluetoothGatt.writeDescriptor(descriptor);
                    if (!success) {
                        if (ICBlue.getInstance().callbacks != null) {
                            ICBlue.getInstance().callbacks.onMessage("Enabling notification failed on device " + this.bluetoothGatt.getDevice().getAddress());
                        }
                    } else {
                        return;
                    }
                } else {
                    if (ICBlue.getInstance().callbacks != null) {
                        ICBlue.getInstance().callbacks.onMessage("getDescripter failed on characteristic " + cc.getUuid());
                    }
                }
            }
        } else {
            if (ICBlue.getInstance().callbacks != null) {
                Log.e("ICblueConnect", "bluetoothgatt is null!!! Enabling notification failed...");
            }
            ICBlue.getInstance().callbacks.onMessage("BluetoothGatt is null!!!, Enabling notification failed...");
        }
        // Reached only when no descriptor write was issued, so no onDescriptorWrite will come.
        operationInProgress = false;
        nextRequest();
    }

    /**
     * Does nothing once mConnected is true. On a later call, such as the reconnect after bonding,
     * an existing gatt is reconnected the first time and closed and replaced after that.
     */
    void connect(final BluetoothAdapter bluetoothAdapter, final boolean autoConnect) {
        if (mConnected) return;

        // mLock guards the choice between reusing, replacing or first creating the gatt; the
        // connectGatt call below runs outside it.
        synchronized (mLock) {
            if (bluetoothGatt != null) {
                if (mInitialConnection) {
                    // Only the first attempt reuses the existing gatt
                    mInitialConnection = false;

                    // Reusing the gatt returns before the assignments below, so autoConnect and
                    // connectionState keep their earlier values.
                    bluetoothGatt.connect();
                    return;
                } else {
                    // Close the previous bluetoothGatt before creating a new connection
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                    try {
                        // Wait a bit for bluetoothGatt to be closed before getting the bluetoothDevice.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            } else {
                // No gatt yet: listen for bonding events
                mReceiversRegistered = true;
                // The bond receiver lets a connection made while still unbonded continue once
                // bonding finishes; onConnectionStateChange removes it on the first bonded
                // connection.
                ICBlue.getInstance().registerReceiver(mPairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

                // The pairing request receiver is registered only on API 23 and lower, which
                // matches the version check in the unregister code.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    ICBlue.getInstance().registerReceiver(mPairingRequestBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
                }
            }
        }

        this.autoConnect = autoConnect;
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(getMacAddress());
        // This object is passed as the callback, so the overridden methods below receive every
        // event of this connection.
        bluetoothGatt = bluetoothDevice.connectGatt(ICBlue.getInstance(), autoConnect, this);
        connectionState = ICBlue.ConnectionState.CONNECTING;
    }


    /**
     * Invokes a method named refresh on the gatt by reflection and returns its boolean result; any
     * failure, including a missing method, is logged and gives false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                return ((Boolean) method.invoke(gatt)).booleanValue();
            }
        } catch (Exception e) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
        return false;
    }

    /**
     * The {@link BroadcastReceiver} that listens for pairing requests
     */
    private final BroadcastReceiver mPairingRequestBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String action = intent.getAction();

            // Broadcasts reach every registered receiver, so events for other devices, and any
            // that arrive before a gatt exists, are ignored.
            if (bluetoothGatt == null ||
                    !device.getAddress().equals(bluetoothGatt.getDevice().getAddress())) {
                return;
            }


            // Only a pairing request for a device that already reports bonded counts as paired
            // here.
            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST) && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                devicePaired();
            }
        }
    };


    /**
     * Reports the pairing and schedules a fresh connect; both bond receivers call it.
     */
    private void devicePaired() {
        if (ICBlue.getInstance().callbacks != null) {
            ICBlue.getInstance().callbacks.onDevicePaired(getDevice());
        }

        ICBlueDevice device = this;
        // The reconnect is posted 600 ms after bonding completes and runs through ICBlue.connect,
        // not directly. Its bonded connection unregisters the pairing receiver.
        ICBlue.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ICBlue.getInstance().connect(device, autoConnect);
            }
        }, 600);

    }

    /**
     * State for connect: mLock guards the gatt choice, mInitialConnection lets only the first call
     * with an existing gatt reuse it, mConnected makes connect return early, and
     * mReceiversRegistered records whether the bond receivers still need removing.
     */
    private final Object mLock = new Object();
    private boolean mInitialConnection = true;
    private boolean mConnected = false;
    private boolean mReceiversRegistered = false;
    /**
     * Runs on every bond state broadcast but checks the bond state of this object's own device,
     * not the device named in the intent.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    devicePaired();
                }
            }
        }
    };


    void disconnect() {
        // Disconnect is issued before close. Once closed, this gatt gives no more callbacks, and it
        // is dropped so that the next connect opens a new one.
        if (this.bluetoothGatt != null) {
            try {
                this.bluetoothGatt.disconnect();
                this.bluetoothGatt.close();
                this.bluetoothGatt = null;
            } catch (NullPointerException e) {
                this.bluetoothGatt = null;
            }
        }
        connectionState = ICBlue.ConnectionState.DISCONNECTED;
    }

    /**
     * The result arrives in onReadRemoteRssi; the boolean returned by the start is not checked.
     */
    void readRSSI() {
        if (this.bluetoothGatt != null) {
            this.bluetoothGatt.readRemoteRssi();
        }
    }


    //
    // BluetoothGattCallback methods
    //

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        // The gatt reported here replaces the stored one, so later requests go to the connection
        // that produced this event.
        bluetoothGatt = gatt;

        // A disconnect leaves taskQueue and operationInProgress as they are.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            connectionState = ICBlue.ConnectionState.DISCONNECTED;
            deviceDisconnected(status);

        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            // An unbonded connection changes nothing here: connectionState is left as it was and
            // no discovery starts. The bond receivers then call devicePaired, which reconnects.
            boolean paired = gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;

            if (paired) {
                connectionState = ICBlue.ConnectionState.CONNECTED;
                deviceConnected(status);

                // Discovery starts SERVICE_DISCOVERY_DELAY ms later on ICBlue's handler rather
                // than inside this callback.
                ICBlue.getInstance().handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                }, SERVICE_DISCOVERY_DELAY);

                // The bond receivers that connect registered are removed once (on API 23 and lower
                // the pairing request one too), so a later bonded connection has none to remove.
                if (mReceiversRegistered) {
                    mReceiversRegistered = false;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                        ICBlue.getInstance().unregisterReceiver(mPairingRequestBroadcastReceiver);
                    }
                    ICBlue.getInstance().unregisterReceiver(mPairReceiver);
                }
            }
        }

    }

    /**
     * Notifications are queued 600 ms after discovery, while the listener hears about discovery at
     * once; the status is passed on but not checked before queuing.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Enable notifications
        ICBlue.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enqueue(ICBlue.Request.newEnableNotificationsRequest(getDevice()));
            }
        }, 600);

        if (ICBlue.getInstance().callbacks != null) {
            ICBlue.getInstance().callbacks.onServicesDiscovered(getDevice(), status);
        }
    }

    /**
     * Dispatches on the characteristic UUID and does not check the status. Every read, matched or
     * not, ends by clearing operationInProgress and pulling the next request.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().equals(BATTERY_LEVEL_CHARACTERISTIC)) {
            // getIntValue returns null when the value is too short, and unboxing that null throws
            // the NullPointerException handled below.
            try {
                // Battery Level is an 8bits uint8
                batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                if (ICBlue.getInstance().callbacks != null) {
                    ICBlue.getInstance().callbacks.onBatteryLevelRead(getDevice(), batteryLevel);
                }
            } catch (NullPointerException ignored) {
                // No value available, report an empty battery
                if (ICBlue.getInstance().callbacks != null) {
                    ICBlue.getInstance().callbacks.onBatteryLevelRead(getDevice(), 0);
                }
            }
        } else if (characteristic.getUuid().equals(FIRMWARE_CHARACTERISTIC)) {
            firmware = characteristic.getStringValue(0);
            ICBlue.getInstance().callbacks.onFirmwareReceived(getDevice(), firmware);
        } else if (characteristic.getUuid().equals(BATTERY_MODE_CHARACTERISTIC)) {
            // batteryModeArray is replaced even by a null or empty value; batteryMode and the
            // callback are updated only for a non-empty one.
            batteryModeArray = characteristic.getValue();
            if (batteryModeArray != null && batteryModeArray.length > 0) {
                batteryMode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                ICBlue.getInstance().callbacks.onBatteryModeReceived(getDevice(), batteryMode);
            }
        }

        operationInProgress = false;
        nextRequest();
    }

    /**
     * Payload layout as read here: byte 0 is the product id, bytes 3 and 4 a big-endian unsigned
     * temperature in hundredths, and for the RH product bytes 5 and 6 the humidity in the same
     * form. Example: bytes 3 and 4 of 0x09 and 0xC4 give 9 * 256 + 196 = 2500, so 25.00.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // A payload too short for the offsets read makes getIntValue return null, and the
        // NullPointerException from unboxing drops the whole notification without a callback.
        try {

            // Only while both the product and the battery mode are unknown is a battery mode read
            // asked for; once productId is set below, later notifications do not repeat it.
            if (productId == -1 && batteryModeArray == null) ICBlue.getInstance().readBatteryMode(this);

            // The product id is taken from every notification and overwrites any value given to
            // the constructor.
            productId = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            productName = ICBlue.getInstance().getProductName(productId);

            double newTemperature;
            // Humidity stays 0 for products other than the RH one.
            float humidity = 0.0F;

            // Product 204 (ICBlue RH) also sends the humidity
            if (productId != ICBlue.ICBLUE_RH_PRODUCT_ID) {
                Integer low = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                newTemperature = ((float) (((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3) << 8) + low)) / 100);

            } else {
                Integer low = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                newTemperature = ((float) (((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3) << 8) + low)) / 100);

                Integer low2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                humidity = ((float) (((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5) << 8) + low2)) / 100);
            }

            // Only the temperature is kept on the object; humidity goes only to the listener.
            temperature = newTemperature;

            if (ICBlue.getInstance().callbacks != null) {
                ICBlue.getInstance().callbacks.onNotificationReceived(getDevice(), productId, productName, getSerialNumber(), newTemperature, humidity);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Every characteristic write issued in this class targets the battery mode characteristic, so
     * each completed write is taken as the new battery mode byte, with the same null and empty
     * handling as the read path.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        batteryModeArray = characteristic.getValue();
        if (batteryModeArray != null && batteryModeArray.length > 0) {
            batteryMode = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            ICBlue.getInstance().callbacks.onBatteryModeReceived(getDevice(), batteryMode);
        }
        operationInProgress = false;
        nextRequest();
    }

    /**
     * No descriptor reads are issued in this class, but a read completion would still free the
     * queue.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        this.operationInProgress = false;
        nextRequest();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor
            descriptor, int status) {
        operationInProgress = false;

        // Only a disable write is reported; an enable write completes silently apart from
        // advancing the queue.
        if (descriptor.getUuid().equals(CCC_ID)) {
            if (descriptor.getValue() == BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) {
                if (ICBlue.getInstance().callbacks != null) {
                    ICBlue.getInstance().callbacks.onNotificationDisabled(getDevice(), status);
                }
            }
        }

        nextRequest();
    }

    /**
     * An RSSI read does not set operationInProgress, so the nextRequest call here starts a queued
     * request only when none is outstanding.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        this.rssi = rssi;


        if (ICBlue.getInstance().callbacks != null) {
            ICBlue.getInstance().callbacks.onRSSIReceived(getDevice(), rssi);
        }
        nextRequest();
    }


    //
    // Callbacks for connection state
    //

    /**
     * The method is called when the device has connected
     */
    private void deviceConnected(int status) {
        if (ICBlue.getInstance().callbacks != null) {
            ICBlue.getInstance().callbacks.onDeviceConnected(getDevice(), status);
        }
    }

    /**
     * The method is called when the device has disconnected
     */
    private void deviceDisconnected(int status) {
        if (ICBlue.getInstance().callbacks != null) {
            ICBlue.getInstance().callbacks.onDeviceDisconnected(getDevice(), status);
        }
    }


    //
    // Other methods
    //

    // Resolves the upper temperature limit from the product id once the range is unknown (-1)
    private int getTemperatureHigherRange() {
        // Example: the RH product gives 125. A product id not listed, including -1 before any is
        // known, gives 0, and that 0 is then cached.
        if (higherRange == -1) {
            switch (this.productId) {
                case ICBlue.ICBLUE_TEST_PRODUCT_ID:
                case ICBlue.ICBLUE_BBQ_PRODUCT_ID:
                case ICBlue.GRILLVILLE_EZ_PRODUCT_ID:
                    higherRange = 250;
                    break;
                case ICBlue.ICBLUE_PRO_PRODUCT_ID:
                case ICBlue.INSPECTOR_PRO_PRODUCT_ID:
                case ICBlue.INSPECTOR_EZ_PRODUCT_ID:
                case ICBlue.GRILLVILLE_DUAL_EZ_PRODUCT_ID:
                    higherRange = 150;
                    break;
                case ICBlue.ICBLUE_RH_PRODUCT_ID:
                    higherRange = 125;
                    break;
                case ICBlue.ICBLUE_BODY_PRODUCT_ID:
                case ICBlue.ICBLUE_IP3_PRODUCT_ID:
                case ICBlue.RECEPTOR_PRODUCT_ID:
                case ICBlue.GRILLVILLE_GO_PRODUCT_ID:
                case ICBlue.ICHEF_EZ_TEST_PRODUCT_ID:
                case ICBlue.RECEPTOR_2_PRODUCT_ID:
                    higherRange = 120;
                    break;
                default: {
                    higherRange = 0;
                    break;
                }
            }
        }
        return higherRange;
    }

    // Resolves the lower temperature limit from the product id once the range is unknown (-1)
    private int getTemperatureLowerRange() {
        // Example: RECEPTOR gives -30 and the RH product -40; any other id, including -1, gives 0,
        // which is cached like the upper limit.
        if (lowerRange == -1) {
            switch (this.productId) {
                case ICBlue.ICBLUE_PRO_PRODUCT_ID:
                case ICBlue.ICBLUE_IP3_PRODUCT_ID:
                case ICBlue.INSPECTOR_PRO_PRODUCT_ID:
                case ICBlue.RECEPTOR_PRODUCT_ID:
                case ICBlue.GRILLVILLE_GO_PRODUCT_ID:
                case ICBlue.INSPECTOR_EZ_PRODUCT_ID:
                case ICBlue.GRILLVILLE_DUAL_EZ_PRODUCT_ID:
                case ICBlue.RECEPTOR_2_PRODUCT_ID:
                    lowerRange = -30;
                    break;
                case ICBlue.ICBLUE_RH_PRODUCT_ID:
                    lowerRange = -40;
                    break;
                default: {
                    lowerRange = 0;
                    break;
                }
            }
        }
        return lowerRange;
    }

    /**
     * Lets the anonymous Runnable and receiver classes pass this device to the listener and to
     * ICBlue.
     */
    private ICBlueDevice getDevice() {
        return this;
    }




    /* Help methods for debugging */
    protected String pairingVariantToString(int b) {
        // Maps 0 to 6 to names; any other value gives UNKNOWN.
        switch (b) {
            case 0:
                return "PAIRING_VARIANT_PIN";
            case 1:
                return "PAIRING_VARIANT_PASSKEY";
            case 2:
                return "PAIRING_VARIANT_PASSKEY_CONFIRMATION";
            case 3:
                return "PAIRING_VARIANT_CONSENT";
            case 4:
                return "PAIRING_VARIANT_DISPLAY_PASSKEY";
            case 5:
                return "PAIRING_VARIANT_DISPLAY_PIN";
            case 6:
                return "PAIRING_VARIANT_OOB_CONSENT";


        }
        return "UNKNOWN";
    }



}

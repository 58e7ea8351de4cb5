package com.draverio.icblue_library;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The ICBlue class manages the BluetoothBLE connection
 * It is responsible for discovering, connecting and disconnecting a single or multiple devices
 * It is also responsible for reading data from and enabling notifications from all devices
 * The ICBlue class is a bound Service.
 */

public class ICBlue extends Service
{
    private final String TAG = "ICBlue";
    /**
     * Product IDs are compared against ICBlueDevice.getProductId() and named by getProductName.
     */
    public static final int ICBLUE_TEST_PRODUCT_ID = 0xc8;
    public static final int ICBLUE_BODY_PRODUCT_ID = 0xc9;
    public static final int ICBLUE_PRO_PRODUCT_ID = 0xca;
    public static final int ICBLUE_BBQ_PRODUCT_ID = 0xcb;
    public static final int ICBLUE_RH_PRODUCT_ID = 0xcc;
    public static final int ICBLUE_IP3_PRODUCT_ID = 0xcd;
    public static final int GRILLVILLE_EZ_PRODUCT_ID = 0xf1;
    public static final int GRILLVILLE_GO_PRODUCT_ID = 0xf2;
    public static final int INSPECTOR_PRO_PRODUCT_ID = 0xef;
    public static final int RECEPTOR_PRODUCT_ID = 0xf0;
    public static final int RECEPTOR_2_PRODUCT_ID = 0xf8;
    public static final int ICHEF_EZ_TEST_PRODUCT_ID = 0xf3;
    public static final int INSPECTOR_EZ_PRODUCT_ID = 0xf4;
    public static final int GRILLVILLE_DUAL_EZ_PRODUCT_ID = 0xf5;

    final UUID TEMPERATURE_SERVICE = UUID.fromString("07811600-dc0e-11e3-b754-0002a5d5c51b");
    final UUID EZ_SERVICE = UUID.fromString("bfc80560-fbd9-11e5-bb0d-0002a5d5c51b");
    final UUID GO_SERVICE = UUID.fromString("48c20400-37bd-11e6-8f8f-0002a5d5c51b");

    final UUID INSPECTOR_EZ_SERVICE = UUID.fromString("33da24ca-6a0b-11e6-8b77-86f30ca893d3");
    final UUID GRILLVILLE_DUAL_EZ_SERVICE = UUID.fromString("b7ff26b2-e7bd-11e6-bf01-fe55135034f3");

    /**
     * These are the standard Bluetooth Battery Service (0x180F) and Device Information Service
     * (0x180A) on the Bluetooth base UUID.
     */
    final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    final UUID FIRMWARE_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * This is the same UUID as TEMPERATURE_SERVICE.
     */
    final UUID BATTERY_MODE_SERVICE = UUID.fromString("07811600-dc0e-11e3-b754-0002a5d5c51b");

    Handler handler;

    private final String PREFS_NAME = "ICBlue";
    private static ICBlue icblue;

    /**A ConnectionState is used to report to user whether a device is connected, disconnecting or connecting*/
    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED,
        CONNECTING,
        DISCONNECTING
    }

    /**A ICBlueDeviceType to know the type of device (Grillville EZ, Inspector EZ etc...)*/
    public enum ICBlueDeviceType {
        ICBLUE_TEST,
        ICBLUE_BODY,
        ICBLUE_PRO,
        ICBLUE_BBQ,
        ICBLUE_RH,
        ICBLUE_IP3,
        INSPECTOR_PRO,
        RECEPTOR,
        GRILLVILLE_EZ,
        INSPECTOR_XT,
        ICHEF_EZ_TEST,
        INSPECTOR_EZ,
        GRILLVILLE_DUAL_EZ,
        RECEPTOR_2,
        UNKNOWN
    }

    //used for different request type
    final static class Request
    {
        enum Type {
            WRITE,
            READ,
            WRITE_DESCRIPTOR,
            READ_DESCRIPTOR,
            ENABLE_NOTIFICATIONS,
            DISABLE_NOTIFICATIONS,
            ENABLE_INDICATIONS,
            READ_BATTERY_LEVEL,
            ENABLE_BATTERY_LEVEL_NOTIFICATIONS,
            DISABLE_BATTERY_LEVEL_NOTIFICATIONS,
            ENABLE_SERVICE_CHANGED_INDICATIONS,
            SET_BATTERY_MODE,
            GET_BATTERY_MODE,
            SET_UNIT,
            READ_FIRMWARE
        }

        final Type type;
        final ICBlueDevice device;
        final BluetoothGattCharacteristic characteristic;
        final BluetoothGattDescriptor descriptor;
        final byte[] value;
        final int writeType;
        /**
         * Carries the on/off value for SET_BATTERY_MODE and SET_UNIT. It is false for all other
         * types.
         */
        final boolean data;

        /**
         * Each constructor fills only the fields its request types use. The others stay null, 0 or
         * false.
         */
        private Request(Type type) {
            this.type = type;
            this.device = null;
            this.characteristic = null;
            this.descriptor = null;
            this.value = null;
            this.writeType = 0;
            this.data = false;
        }

        private Request(Type type,ICBlueDevice device) {
            this.type = type;
            this.device = device;
            this.characteristic = null;
            this.descriptor = null;
            this.value = null;
            this.writeType = 0;
            this.data = false;
        }


        private Request(final Type type, final BluetoothGattCharacteristic characteristic, final ICBlueDevice device) {
            this.type = type;
            this.device = device;
            this.characteristic = characteristic;
            this.descriptor = null;
            this.value = null;
            this.writeType = 0;
            this.data = false;
        }

        private Request(final Type type, final ICBlueDevice device, final int writeType, final byte[] value, final int offset, final int length) {
            this.type = type;
            this.device = device;
            this.characteristic = null;
            this.descriptor = null;
            this.value = copy(value, offset, length);
            this.writeType = writeType;
            this.data = false;
        }

        private Request(final Type type,final ICBlueDevice device,boolean data){
            this.type = type;
            this.device = device;
            this.characteristic = null;
            this.descriptor = null;
            this.value = null;
            this.writeType = 0;
            this.data = data;
        }


        private static byte[] copy(final byte[] src, final int offset, final int length) {
            // An offset past the end gives null. An offset equal to the length gives an empty
            // array.
            if (src != null && offset <= src.length) {
                final int maxLength = src.length - offset;
                // The copy is clamped to what is left after the offset. For example, src of 10
                // bytes, offset 4, length 20 gives 6 bytes.
                final int actualLength = Math.min(maxLength, length);
                final byte[] out = new byte[actualLength];
                System.arraycopy(src, offset, out, 0, actualLength);
                return out;
            }
            return null;
        }

        static Request newReadRequest(final BluetoothGattCharacteristic characteristic, ICBlueDevice device) {
            return new Request(Type.READ, characteristic,device);
        }


        static Request newEnableNotificationsRequest(final ICBlueDevice device) {
            return new Request(Type.ENABLE_NOTIFICATIONS,device);
        }

        static Request newDisableNotificationsRequest(final ICBlueDevice device) {
            return new Request(Type.DISABLE_NOTIFICATIONS,device);
        }

        /**
         * Carries no device or characteristic. readBatteryLevel puts it on the target device's own
         * queue.
         */
        static Request newBatteryLevelRequest(){
            return new Request(Type.READ_BATTERY_LEVEL);
        }


        /**
         * Like the battery level request, this carries no device. readFirmware puts it on the
         * target device's own queue.
         */
        static Request newFirmwareRequest(){
            return new Request(Type.READ_FIRMWARE);
        }

        static Request newUpdateBatteryModeRequest(final ICBlueDevice device,boolean data){
            return new Request(Type.SET_BATTERY_MODE,device,data);
        }

        static Request newSetUnitToCelsiusRequest(final ICBlueDevice device,boolean data){
            return new Request(Type.SET_UNIT,device,data);
        }

        static Request newReadBatteryModeRequest(final ICBlueDevice device){
            return new Request(Type.GET_BATTERY_MODE,device);
        }
    }

    private ICBlueScanner scanner;
    private ICBlueScannerBelowLollipop scannerBelowLollipop;
    ICBlueBLECallbacks callbacks;
    private boolean initialized;
    private BluetoothAdapter bluetoothAdapter;
    private SharedPreferences prefs;
    private Set<BluetoothDevice> pairedDevices;
    private NotificationManager notificationManager;

    public class LocalBinder extends Binder
    {
        /**Returns the instance of ICBlue when service is started. It can be used to access
         * all the public ICBlue methods*/
        public ICBlue getService()
        {
            return ICBlue.this;
        }
    }

    public ICBlue()
    {
        scanner = null;
        scannerBelowLollipop = null;
        callbacks = null;
        initialized = false;
    }

    private void close()
    {
        // only the callbacks are dropped
        callbacks = null;
    }

    final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Unbinding only drops the callbacks. The adapter, scanner, preferences and initialized
        // flag are kept for the next bind.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // getInstance returns this last created service. Before onCreate it returns null.
        icblue = this;
        // The Handler binds to the looper of the thread running onCreate, which is the service's
        // main thread.
        handler = new Handler();
    }

    /**
     * Initializes the ICBlue library functionality.
     * bluetoothAdapter is a handle to Android's bluetooth stack. Once bluetoothAdapter is initiated,
     * a scanner is created to start searching for the ICDevices.
     * Callback:  if initiation is successful, onServiceInitialized() callback
     * @param callback the class reference to the interface ICBlueBLECallbacks
     * @see ICBlueBLECallbacks
     */
    public void initialize(ICBlueBLECallbacks callback)
    {
        // The callbacks are stored before any check, so they are replaced even when initialization
        // fails below.
        callbacks = callback;

        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null)
        {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null)
            {
                // API 21 and above use the ICBlueScanner. Older releases use
                // ICBlueScannerBelowLollipop. Only one of the two is ever created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    scanner = new ICBlueScanner(bluetoothAdapter);
                } else {
                    scannerBelowLollipop = new ICBlueScannerBelowLollipop(bluetoothAdapter);
                }
                prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

                // Bonded devices are read only if Bluetooth is enabled now. Otherwise
                // pairedDevices stays null, and isAlreadyPaired returns false for every address.
                getPairedDevices();

                // This is set before onServiceInitialized, so the callback can already start scans
                // and connections. If the adapter or manager is null, it stays false and the
                // public methods return without doing anything.
                initialized = true;

                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                callbacks.onServiceInitialized();

                Log.d(TAG,"ICBlue Service Initiated correctly");
            }
            else
            {
                Log.e(TAG, "Bluetooth adapter is null, Failed to initialize");
            }
        }
        else
        {
            Log.e(TAG, "Bluetooth manager is null, Failed to initialize");
        }
    }


    /**
     * Starts the Bluetooth Scan for the given scan time only; an explicit request to start a new
     * scan is needed from the user afterwards.
     * @see #startScanContinuous(int)
     * @param scan_time scan duration
     * @param deviceType type of devices to scan for, passed on to the scanner
     */
    public void startScan(long scan_time,int deviceType){
        // Both initialized and a scanner are needed. Before initialize, or after a failed one, the
        // call does nothing.
        if (scanner != null && initialized) {
            scanner.startScan(deviceType,scan_time);
        }
        else if (scannerBelowLollipop != null && initialized) {
            scannerBelowLollipop.startScan(scan_time);
        }
    }

    /**
     * Stops the Bluetooth Scan that has already started.
     */
    public void stopScan(){
        if (scanner != null && initialized) {
            scanner.stopScan();
        }
        else if (scannerBelowLollipop != null && initialized) {
            scannerBelowLollipop.stopScan();
        }
    }

    /**
     * Starts the Bluetooth ScanBLE and continues to scan until stopScan is explicitly called
     * from the user.
     * @see #startScan(long, int)
     * @param deviceType type of devices to scan for, passed on to the scanner
     */
    public void startScanContinuous(int deviceType){
        if (scanner != null)
            scanner.startScanContinous(deviceType);
        else if (scannerBelowLollipop != null && initialized) {
            scannerBelowLollipop.startScanContinous();
        }
    }

    /**Connect to a ICBlueDevice device
     * @param device (ICBlueDevice) : the device to connect to, defined in ICBlueDevice.java
     * @param firstTime (boolean) : send true if the connection is for the first time and services
     *                  need to be discovered
     */
    public void connect(ICBlueDevice device, boolean firstTime) {
        if (!initialized)
            return;

        // When isConnectionPossible is false, the call is ignored and no callback is raised.
        // disconnect, updateBatteryMode and readBatteryMode follow the same rule.
        if (device.isConnectionPossible())
        {
            Log.i(TAG, "Connect called for device " + device.getMacAddress());
            device.connect(bluetoothAdapter, firstTime);
        }
    }

    /**Disconnect from a ICBlueDevice device
     * @param device to be disconnected
     */
    public void disconnect(ICBlueDevice device)
    {
        if (!initialized)
            return;

        if (device.isConnectionPossible())
        {
            Log.i(TAG, "disconnect for device " + device.getMacAddress());
            device.disconnect();
        }
    }

    /**
     * Enables notifications to receive data from the remote device.
     * @param device (ICBlueDevice)
     * @see Request.Type#ENABLE_NOTIFICATIONS
     * @see #disableNotifications(ICBlueDevice)
     */
    public void enableNotifications(ICBlueDevice device)
    {
        if (!initialized)
            return;

        device.enqueue(Request.newEnableNotificationsRequest(device));
    }

    /**
     * Disable notifications.
     * @param device (ICBlueDevice)
     * @see Request.Type#DISABLE_NOTIFICATIONS
     * @see #enableNotifications(ICBlueDevice)
     */
    public void disableNotifications(ICBlueDevice device)
    {
        if (!initialized)
            return;

        device.enqueue(Request.newDisableNotificationsRequest(device));
    }

    /**
     * Reads the battery level for the ActiveDevice.
     * @param device (ICBlueDevice)
     * @see Request.Type#READ_BATTERY_LEVEL
     */
    public void readBatteryLevel(ICBlueDevice device){
        if (!initialized)
            return;

        device.enqueue(Request.newBatteryLevelRequest());
    }

    /**
     * Reads the firmware for the ActiveDevice.
     * @param device (ICBlueDevice)
     * @see Request.Type#READ_FIRMWARE
     */
    public void readFirmware(ICBlueDevice device){
        if (!initialized)
            return;

        device.enqueue(Request.newFirmwareRequest());
    }

    /**
     * Reads the rssi for the ActiveDevice.
     * @param device (ICBlueDevice)
     */
    public void readRssi(ICBlueDevice device) {
        if (!initialized)
            return;

        device.readRSSI();
    }

    /**
     * Updates the display unit for the ActiveDevice. False means display in Fahrenheit.
     * Only applies to Receptor 2.0 devices.
     * @param device (ICBlueDevice)
     * @param data (boolean)
     */
    public void changeDisplayToCelsius(ICBlueDevice device,boolean data){
        // Requests for any other product ID are dropped without notice.
        if (device.getProductId() == RECEPTOR_2_PRODUCT_ID)
            device.enqueue(Request.newSetUnitToCelsiusRequest(device,data));
    }

    /**
     * Updates the battery mode of the remote device.
     * @param device (ICBlueDevice)
     * @param data (boolean) the battery mode to set
     * @see Request.Type#SET_BATTERY_MODE
     */
    public void updateBatteryMode(ICBlueDevice device,boolean data) {
        if (!initialized)
            return;

        if (device.isConnectionPossible())
            device.enqueue(Request.newUpdateBatteryModeRequest(device,data));
    }

    /**
     * Reads Battery mode.
     * @param device (ICBlueDevice)
     * @see Request.Type#GET_BATTERY_MODE
     */
    public void readBatteryMode(ICBlueDevice device){
        if (!initialized)
            return;

        if (device.isConnectionPossible())
            device.enqueue(Request.newReadBatteryModeRequest(device));
    }


    void getPairedDevices()
    {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
        {
            pairedDevices = bluetoothAdapter.getBondedDevices();
        }
    }

    void addToSharedPreference(String address, ICBlueDeviceType devType)
    {
        // The preferences are opened on demand, in case this runs before initialize has set them.
        if (prefs == null)
            prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Stores the enum constant's name under the device address. apply() writes to disk
        // asynchronously.
        editor.putString(address, devType.toString());

        editor.apply();
    }

    private ICBlueDeviceType getDeviceType(String devType)
    {
        // An unmatched string gives UNKNOWN. A null string throws NullPointerException from the
        // switch.
        switch (devType)
        {
            case "Grillville_EZ" :
                return ICBlueDeviceType.GRILLVILLE_EZ;

            case "Inspector_XT" :
                return ICBlueDeviceType.INSPECTOR_XT;

            case "Receptor" :
                return ICBlueDeviceType.RECEPTOR;

            case "Inspector_PRO" :
                return ICBlueDeviceType.INSPECTOR_PRO;

            case "ICBlue_BODY" :
                return ICBlueDeviceType.ICBLUE_BODY;

            case "ICBlue_PRO" :
                return ICBlueDeviceType.ICBLUE_PRO;

            case "ICBlue_BBQ" :
                return ICBlueDeviceType.ICBLUE_BBQ;

            case "ICBlue_IP3" :
                return ICBlueDeviceType.ICBLUE_IP3;

            case "ICBlue_RH" :
                return ICBlueDeviceType.ICBLUE_RH;

            case "ICBlue_TEST" :
                return ICBlueDeviceType.ICBLUE_TEST;

            case "IChef_EZ_Test" :
                return ICBlueDeviceType.ICHEF_EZ_TEST;

            case "Inspector_EZ" :
                return ICBlueDeviceType.INSPECTOR_EZ;

            case "Grillville_Dual_EZ" :
                return ICBlueDeviceType.GRILLVILLE_DUAL_EZ;

            case "Receptor_2" :
                return ICBlueDeviceType.RECEPTOR_2;

            default :
                return ICBlueDeviceType.UNKNOWN;
        }
    }

    private boolean isAlreadyPaired(String address)
    {
        if (pairedDevices != null)
        {
            for (BluetoothDevice device : pairedDevices)
            {
                // Addresses are compared by exact string equality, so case must match the
                // adapter's format.
                if (address.equals(device.getAddress()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    ICBlueDeviceType getDeviceType(byte[] scanRecord)
    {
        // A null record is not parsed. parseUUIDs would fail on it.
        if (scanRecord == null)
            return ICBlueDeviceType.UNKNOWN;

        ICBlueDeviceType devType = ICBlueDeviceType.UNKNOWN;

        List<UUID> uuids = parseUUIDs(scanRecord);
        for (UUID uuid : uuids)
        {
            // The first listed service that matches decides the type, in advertised order.
            // TEMPERATURE_SERVICE is the same UUID as BATTERY_MODE_SERVICE, so an advertisement of
            // that service is reported as RECEPTOR.
            if (uuid.equals(TEMPERATURE_SERVICE))
            {
                devType = ICBlueDeviceType.RECEPTOR;
                break;
            }
            else if (uuid.equals(GO_SERVICE))
            {
                devType = ICBlueDeviceType.INSPECTOR_XT;
                break;
            }
            else if (uuid.equals(EZ_SERVICE))
            {
                devType = ICBlueDeviceType.GRILLVILLE_EZ;
                break;
            }
            else if (uuid.equals(INSPECTOR_EZ_SERVICE))
            {
                devType =  ICBlueDeviceType.INSPECTOR_EZ;
                break;
            }
            else if (uuid.equals(GRILLVILLE_DUAL_EZ_SERVICE))
            {
                devType =  ICBlueDeviceType.GRILLVILLE_DUAL_EZ;
                break;
            }
        }

        return devType;
    }

    List<UUID> parseUUIDs(final byte[] advertisedData) {
        final List<UUID> uuids = new ArrayList<>();

        int offset = 0;
        // Each advertising structure is one length byte, then one type byte, then length-1 bytes
        // of data. The loop needs at least three bytes left (length, type and one data byte), so
        // an empty record returns an empty list. A length of 0 marks the end of the significant
        // part.
        while (offset < (advertisedData.length - 2)) {
            // The length is masked to 0..255. It counts the type byte as well as the data, which
            // is why the branches below stop at len > 1 and skip len - 1.
            int len = advertisedData[offset++] & 0xFF;
            if (len == 0)
                break;

            // The type byte is not masked, so types above 0x7F come out negative. They fall to the
            // default branch and are still skipped by their length.
            int type = advertisedData[offset++];

            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                    // The loop needs both bytes of a UUID to be in bounds. A trailing odd byte
                    // ends it.
                    while (len > 1 && offset + 1 < advertisedData.length) {
                        int uuid16 = advertisedData[offset++] & 0xFF;
                        // The two bytes are little-endian. For example, 0x0F then 0x18 gives
                        // 0x180f, which expands on the base UUID to the same value as
                        // BATTERY_SERVICE.
                        uuid16 += ((advertisedData[offset++] & 0xFF) << 8);
                        len -= 2;
                        uuids.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;

                case 0x06:// Partial list of 128-bit UUIDs
                case 0x07:// Complete list of 128-bit UUIDs
                    // Loop through the advertised 128-bit UUID's.
                    while (len >= 16) {
                        int next = offset++;
                        try {
                            // Wrap the advertised bits and order them.
                            ByteBuffer buffer = ByteBuffer.wrap(advertisedData,
                                    next, 16).order(ByteOrder.LITTLE_ENDIAN);
                            // In little-endian order, the first long read holds the low 64 bits of
                            // the UUID. That is why the first value read is passed to the UUID
                            // constructor as its second (least significant) argument.
                            long mostSignificantBit = buffer.getLong();
                            long leastSignificantBit = buffer.getLong();

                            uuids.add(new UUID(leastSignificantBit,
                                    mostSignificantBit));
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } finally {
                            // Move the offset to read the next uuid.
                            offset += 15;
                            len -= 16;
                        }
                    }
                    break;

                default:
                    // The type byte is already consumed, so only len - 1 data bytes are skipped.
                    offset += (len - 1);
                    break;
            }
        }

        return uuids;
    }

    static ICBlue getInstance()
    {
        return icblue;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A running scan, continuous ones too, is stopped. Only the API 21+ scanner reference is
        // cleared here.
        stopScan();
        scanner = null;
    }

    public String getProductName(int productId){
        String name;
        switch (productId){
            case ICHEF_EZ_TEST_PRODUCT_ID:
                name = "IChef EZ Test";
                break;
            case INSPECTOR_PRO_PRODUCT_ID:
                name = "Inspector PRO";
                break;
            case ICBLUE_BODY_PRODUCT_ID:
                name = "ICBlue BODY";
                break;
            case ICBLUE_TEST_PRODUCT_ID:
                name = "ICblue Test";
                break;
            case ICBLUE_PRO_PRODUCT_ID:
                name = "ICBlue PRO";
                break;
            case ICBLUE_BBQ_PRODUCT_ID:
                name = "ICBlue BBQ";
                break;
            case ICBLUE_IP3_PRODUCT_ID:
                name = "ICBlue IP3";
                break;
            case ICBLUE_RH_PRODUCT_ID:
                name = "ICBlue RH";
                break;
            case GRILLVILLE_EZ_PRODUCT_ID:
                name = "Grillville EZ";
                break;
            // The GO product ID is shown as Inspector XT, matching GO_SERVICE mapping to
            // INSPECTOR_XT in getDeviceType.
            case GRILLVILLE_GO_PRODUCT_ID:
                name = "Inspector XT";
                break;
            case RECEPTOR_PRODUCT_ID:
                name = "Receptor";
                break;
            case RECEPTOR_2_PRODUCT_ID:
                name = "Receptor 2.0";
                break;
            case INSPECTOR_EZ_PRODUCT_ID:
                name = "Inspector EZ";
                break;
            case GRILLVILLE_DUAL_EZ_PRODUCT_ID:
                name = "Grillville Dual EZ";
                break;
            // Any ID not listed above is named "Unknown".
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

}

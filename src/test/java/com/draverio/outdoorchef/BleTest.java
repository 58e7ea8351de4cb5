package com.draverio.outdoorchef;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.draverio.icblue_library.ICBlue;
import com.draverio.icblue_library.ICBlueDevice;
import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.bluetooth.AvailableBluetoothDevices;
import com.draverio.outdoorchef.bluetooth.BluetoothDeviceData;
import com.draverio.outdoorchef.service.PausedNotificationService;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The probes, played through Robolectric's Bluetooth shadows with the byte layouts that
 * icblue_library parses (a Receptor bonding while connected, and its reads; its GATT requests one
 * at a time, a missing characteristic, a link that comes back, a reconnect); plus the device
 * registry's rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BleTest {
    private static final UUID EZ_SERVICE = UUID.fromString("bfc80560-fbd9-11e5-bb0d-0002a5d5c51b");
    private static final UUID RECEPTOR_SERVICE = UUID.fromString("07811600-dc0e-11e3-b754-0002a5d5c51b");
    private static final UUID TEMPERATURE_CHARACTERISTIC = UUID.fromString("b46e6240-dc0f-11e3-b30d-0002a5d5c51b");
    private static final UUID CCC_ID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String EZ = "00:11:22:33:44:55", EZ2 = "00:11:22:33:44:66", RECEPTOR = "00:11:22:AA:BB:CC";

    private ActivityController<MainActivity> controller;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Starts the app as a returning user; MainActivity binds ICBlue 5 s later and starts the scan. */
    private void start() {
        controller = TestSupport.launch(true);
        advance(6000);
        assertTrue(Constants.IS_BLUETOOTH_SCANNING);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /**
     * The radio's part: one advertisement (a 128-bit service UUID, optional manufacturer data) to
     * every running scan. The app scans with an empty filter list, which Android treats as "all"
     * but the shadow's stored results never match, so the result goes to the callbacks directly.
     */
    private void advertise(String mac, UUID service, byte... payload) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(17);
        raw.write(0x07);
        for (int i = 0; i < 8; i++)
            raw.write((int) (service.getLeastSignificantBits() >>> (8 * i)));
        for (int i = 0; i < 8; i++)
            raw.write((int) (service.getMostSignificantBits() >>> (8 * i)));
        if (payload.length > 0) {
            raw.write(payload.length + 3);
            raw.write(0xFF);
            raw.write(0x59);
            raw.write(0x00);
            raw.write(payload, 0, payload.length);
        }
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(raw.toByteArray()), -60, 0);
        for (ScanCallback callback : new ArrayList<>(scanner().getScanCallbacks()))
            callback.onScanResult(1, result);
        TestSupport.idle();
    }

    /** EZ payload: battery, sequence, firmware nibbles, temperature in hundredths (big-endian), button. */
    private void ez(String mac, int hundredths) {
        advertise(mac, EZ_SERVICE, (byte) 80, (byte) 7, (byte) 0x12, (byte) (hundredths >> 8), (byte) hundredths, (byte) 1);
    }

    @Test
    public void ezAdvertisementReachesRegistryAndLiveReading() {
        start();
        ez(EZ, 2500);
        ez(EZ, 2500);
        assertEquals(1, Constants.ALLDEVICES.getDeviceCount());
        assertEquals("Grillville EZ", Constants.ALLDEVICES.getDeviceName());
        assertEquals(80, Constants.ALLDEVICES.getBatteryLevel());
        assertEquals(25.0f, Constants.ALLDEVICES.getTemperature(1), 0.001);

        // Live cooking shows it; its display refresh re-posts itself at once, so the looper runs task by task.
        MainActivity activity = controller.get();
        activity.findViewById(R.id.mainfragment_getStartedLayout).performClick();
        TextView reading = null;
        for (int i = 0; i < 500 && (reading == null || !"25".contentEquals(reading.getText())); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            reading = (TextView) activity.findViewById(R.id.livecooking_temperatureValueText);
        }
        assertEquals("25", reading.getText().toString());
    }

    /** A service with one readable characteristic holding value; both by their 16-bit ids. */
    private static BluetoothGattService readable(int service, int characteristic, byte[] value) {
        String base = "%08x-0000-1000-8000-00805f9b34fb";
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(String.format(base, service)), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(String.format(base, characteristic)),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        s.addCharacteristic(c);
        return s;
    }

    @Test
    public void receptorBondsIsConnectedOnceAndItsReadingsReachRegistry() {
        start();
        BluetoothDevice device = adapter.getRemoteDevice(RECEPTOR);
        advertise(RECEPTOR, RECEPTOR_SERVICE);
        advertise(RECEPTOR, RECEPTOR_SERVICE);
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

        // The probe's GATT table: the temperature characteristic with its notification descriptor.
        shadowOf(gatt).addDiscoverableService(temperatureService());
        // Battery level, firmware and RSSI, read once the services are discovered.
        shadowOf(gatt).addDiscoverableService(readable(0x180f, 0x2a19, new byte[]{42}));
        shadowOf(gatt).addDiscoverableService(readable(0x180a, 0x2a26, "2.3".getBytes()));
        shadowOf(gatt).setRssi(-48);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        TestSupport.idle();
        assertEquals("not bonded yet", 0, Constants.ALLDEVICES.getDeviceCount());

        // It bonds during the connection; the app reconnects 600 ms later (the shadow reports the link at once).
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        advance(600);
        assertEquals(1, Constants.ALLDEVICES.getDeviceCount());

        advance(2500);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        BluetoothDeviceData data = Constants.ALLDEVICES.getDevice(RECEPTOR);
        assertEquals(42, data.getBatteryLevel());
        assertEquals("2.3", data.getFirmWare());
        assertEquals(-48, data.getRssi());

        // Product id 0xF0 (Receptor), temperature 0x0A28 = 26.00 in bytes 3 and 4.
        notifyTemperature(gatt, 2600);
        assertEquals("Receptor", Constants.ALLDEVICES.getDevice(RECEPTOR).getProductName());
        assertEquals(26.0f, Constants.ALLDEVICES.getTemperature(1), 0.001);

        // A disconnect drops it, and the next advertisement connects again.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        TestSupport.idle();
        assertEquals(0, Constants.ALLDEVICES.getDeviceCount());
        advertise(RECEPTOR, RECEPTOR_SERVICE);
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }

    /**
     * Android's part that the shadow leaves out: a GATT read or write is answered later, and one
     * issued while another is unanswered is refused. This stands between the shadow and the app's
     * callback, holds each answer until answer(), and counts what Android would refuse.
     */
    private static class OneAtATime extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final ArrayList<Runnable> unanswered = new ArrayList<>();
        int refused;

        OneAtATime(BluetoothGatt gatt) {
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
        }

        private void later(Runnable answer) {
            if (unanswered.isEmpty()) unanswered.add(answer);
            else refused++;
        }

        /** Delivers the pending answer, which may issue the next operation. */
        void answer() {
            unanswered.remove(0).run();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            later(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            later(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }
    }

    /** A bonded Receptor seen once; its gatt, after a connection with the services given. */
    private BluetoothGatt connectedReceptor(boolean answerLater, BluetoothGattService... services) {
        start();
        BluetoothDevice device = adapter.getRemoteDevice(RECEPTOR);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        advertise(RECEPTOR, RECEPTOR_SERVICE);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        for (BluetoothGattService service : services)
            shadowOf(gatt).addDiscoverableService(service);
        if (answerLater)
            new OneAtATime(gatt);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        TestSupport.idle();
        return gatt;
    }

    /** The temperature service: its characteristic with the notification descriptor, and any others given. */
    private static BluetoothGattService temperatureService(BluetoothGattCharacteristic... others) {
        BluetoothGattService service = new BluetoothGattService(RECEPTOR_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic temperature = new BluetoothGattCharacteristic(TEMPERATURE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        temperature.addDescriptor(new BluetoothGattDescriptor(CCC_ID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(temperature);
        for (BluetoothGattCharacteristic other : others)
            service.addCharacteristic(other);
        return service;
    }

    /** A notification from the Receptor (product id 0xF0) with a temperature in hundredths. */
    private static void notifyTemperature(BluetoothGatt gatt, int hundredths) {
        BluetoothGattCharacteristic temperature = gatt.getService(RECEPTOR_SERVICE).getCharacteristic(TEMPERATURE_CHARACTERISTIC);
        temperature.setValue(new byte[]{(byte) 0xF0, 0, 0, (byte) (hundredths >> 8), (byte) hundredths});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, temperature);
        TestSupport.idle();
    }

    @Test
    public void receptorGattRequestsRunOneAtATime() {
        BluetoothGattCharacteristic batteryMode = new BluetoothGattCharacteristic(UUID.fromString("aeedff60-dc0f-11e3-831b-0002a5d5c51b"),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        batteryMode.setValue(new byte[]{1});
        BluetoothGatt gatt = connectedReceptor(true, temperatureService(batteryMode),
                readable(0x180f, 0x2a19, new byte[]{42}), readable(0x180a, 0x2a26, "2.3".getBytes()));
        OneAtATime stack = (OneAtATime) shadowOf(gatt).getGattCallback();
        advance(2200);

        // Battery level, then firmware, then the notification descriptor, each once the last is answered.
        stack.answer();
        stack.answer();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        // The first reading may come before the write is answered; the battery mode read it asks for waits.
        notifyTemperature(gatt, 2600);
        assertEquals("refused as busy", 0, stack.refused);
        stack.answer();
        stack.answer();
        assertTrue(stack.unanswered.isEmpty());
        assertArrayEquals(new byte[]{1}, shadowOf(gatt).getLatestReadBytes());
        BluetoothDeviceData data = Constants.ALLDEVICES.getDevice(RECEPTOR);
        assertEquals(42, data.getBatteryLevel());
        assertEquals("2.3", data.getFirmWare());
        assertEquals(26.0f, Constants.ALLDEVICES.getTemperature(1), 0.001);
    }

    @Test
    public void receptorWithoutFirmwareOrBatteryModeStreamsAndComesBack() {
        BluetoothGattService battery = readable(0x180f, 0x2a19, new byte[]{42});
        BluetoothGatt gatt = connectedReceptor(false, temperatureService(), battery,
                new BluetoothGattService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        advance(2200);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        notifyTemperature(gatt, 2600);
        assertEquals(26.0f, Constants.ALLDEVICES.getTemperature(1), 0.001);

        // The link drops and the auto-connect gatt comes back by itself: it is read again.
        battery.getCharacteristics().get(0).setValue(new byte[]{41});
        BluetoothDevice device = adapter.getRemoteDevice(RECEPTOR);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        advance(2200);
        assertEquals(41, Constants.ALLDEVICES.getDevice(RECEPTOR).getBatteryLevel());
    }

    @Test
    public void receptorDisconnectedByAppConnectsAgain() throws Exception {
        BluetoothGatt gatt = connectedReceptor(false, temperatureService());
        ICBlueDevice receptor = (ICBlueDevice) shadowOf(gatt).getGattCallback();
        Field service = MainActivity.class.getDeclaredField("icBlue");
        service.setAccessible(true);
        ICBlue icBlue = (ICBlue) service.get(controller.get());

        icBlue.disconnect(receptor);
        icBlue.connect(receptor, true);
        assertEquals(2, shadowOf(adapter.getRemoteDevice(RECEPTOR)).getBluetoothGatts().size());
        assertFalse(shadowOf(receptor.getBluetoothGatt()).isClosed());
    }

    @Test
    public void pausedReadingOfCurrentDevicePostsNotificationUntilResume() {
        start();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PausedNotificationService.class.getName(), started.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ez(EZ, 2500);
        ez(EZ2, 3000);
        controller.pause();

        ez(EZ2, 3100);
        assertNull("another device than the current one", shadowOf(nm).getNotification(0));
        ez(EZ, 2610);
        assertNotNull(shadowOf(nm).getNotification(0));
        assertTrue(shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString().contains("26.1"));

        controller.resume();
        assertNull(shadowOf(nm).getNotification(0));

        // The service clears it when the app's task is removed.
        controller.pause();
        ez(EZ, 2620);
        assertNotNull(shadowOf(nm).getNotification(0));
        Robolectric.buildService(PausedNotificationService.class).create().get().onTaskRemoved(new Intent());
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void scanStopsAfterFullQuietWindow() {
        start();
        advance(13000);
        ez(EZ, 2500);
        advance(10000);
        assertTrue("data in the last window keeps it scanning", Constants.IS_BLUETOOTH_SCANNING);
        assertEquals(1, scanner().getActiveScans().size());
        advance(10000);
        assertFalse(Constants.IS_BLUETOOTH_SCANNING);
        assertEquals(0, scanner().getActiveScans().size());
    }

    private static void age(BluetoothDeviceData data) throws Exception {
        Field lastUpdated = BluetoothDeviceData.class.getDeclaredField("lastUpdatedTime");
        lastUpdated.setAccessible(true);
        lastUpdated.setLong(data, lastUpdated.getLong(data) - 60000);
    }

    @Test
    public void registryUpdatesAndExpiry() throws Exception {
        AvailableBluetoothDevices registry = new AvailableBluetoothDevices();
        ICBlueDevice a = new ICBlueDevice(adapter.getRemoteDevice(EZ));
        ICBlueDevice b = new ICBlueDevice(adapter.getRemoteDevice(EZ2));

        // The first sighting only registers (and the first device becomes current).
        registry.updateNonPairableDevice(a, "Grillville Dual EZ", 245, 50, 0, -70, 30.0, "NA", "1.1");
        assertEquals(100, registry.getBatteryLevel());
        assertEquals(0f, registry.getTemperature(1), 0);
        registry.updateNonPairableDevice(a, "Grillville Dual EZ", 245, 50, 0, -70, 30.0, "NA", "1.1");
        registry.updateNonPairableProbe2(a, 40.0, -70);
        assertEquals(50, registry.getBatteryLevel());
        assertEquals(40f, registry.getTemperature(2), 0);
        assertTrue(registry.isDualProbe());

        // Fahrenheit display converts.
        Helper.TEMP_IN_CELSIUS = false;
        assertEquals(86f, registry.getTemperature(1), 0);
        assertEquals("℉", registry.getTemperatureUnit());
        Helper.TEMP_IN_CELSIUS = true;

        // Battery of an unknown device is ignored; probe 2 falls back to 1 on a single-probe device.
        registry.updateBatteryLevel(b, 10);
        assertNull(registry.getDevice(EZ2));
        registry.updatePairableDevice(b, 240, 20.0, 55.0);
        registry.updatePairableDevice(b, 240, 20.0, 55.0);
        assertTrue(registry.setCurrentDevice(EZ2));
        Constants.SELECTED_PROBE = 2;
        assertEquals(1, registry.getSelectedProbe());

        // The sweep (every 60 s of the looper) drops what sent nothing for 60 s of wall clock,
        // which Robolectric does not move: the entries' last update is set back instead.
        age(registry.getDevice(EZ));
        advance(60000);
        assertNull(registry.getDevice(EZ));
        assertNotNull(registry.getDevice(EZ2));
        age(registry.getDevice(EZ2));
        advance(60000);
        assertEquals(0, registry.getDeviceCount());
        assertNull(registry.getCurrentDevice());
    }
}

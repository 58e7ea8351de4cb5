/*
 * Tracks the ICBlue devices seen by the scanner, keyed by MAC address, and marks one of them as
 * current for the temperature, battery and name readers. The scan callbacks call the update
 * methods, which refresh the stored BluetoothDeviceData or, for an unknown address, only register
 * it. The first device added to an empty map becomes current. A task repeats every 60 s, drops
 * devices whose last update is at least 60 s old, and clears the current device once the map is
 * empty.
 */
package com.draverio.outdoorchef.bluetooth;

import android.os.Handler;

import com.draverio.icblue_library.ICBlue;
import com.draverio.icblue_library.ICBlueDevice;
import com.draverio.outdoorchef.adapters.settings.BluetoothDeviceInfo;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AvailableBluetoothDevices {
    /**
     * Keys come from ICBlueDevice.getMacAddress(). A HashMap has no defined order, so the device
     * that the getTemperature fallback picks, and the order of getDeviceInfo, are not predictable.
     */
    private Map<String, BluetoothDeviceData> allDevices;
    private int selectedProbe;
    /**
     * Set by addDevice for the first device, by either setCurrentDevice, or by the getTemperature
     * fallback. It is cleared only when the map becomes empty.
     */
    private BluetoothDeviceData currentDevice;

    public AvailableBluetoothDevices() {
        allDevices = new HashMap<>();
        selectedProbe = 1;
        currentDevice = null;

        // The no-argument Handler is bound to the Looper of the thread that constructs this
        // object, so the pruning runs on that thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allDevices.size() > 0) {
                    long currentTime = System.currentTimeMillis();
                    // An explicit Iterator is used because iterator.remove() is the only way to
                    // delete entries during iteration without a ConcurrentModificationException.
                    Iterator iterator = allDevices.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        BluetoothDeviceData device = (BluetoothDeviceData) entry.getValue();
                        // A device last updated at t=0 is removed by a check at t=60000
                        // (difference 60000 >= 60000). Checks run 60 s apart, so a silent device
                        // can linger for almost 120 s. Only the three update* methods refresh the
                        // time; updateRSSI and updateBatteryLevel do not.
                        if (currentTime - device.getLastUpdatedTime() >= 60000) {
                            iterator.remove();
                        }
                    }
                }
                if (allDevices.size() == 0) {
                    currentDevice = null;
                }
                // Re-posting this same Runnable makes the check repeat for as long as the Looper
                // runs.
                handler.postDelayed(this, 60000);
            }
        }, 60000);
    }

    /**
     * Sets the flag on the entry whose address matches and clears it on all others. If no address
     * matches, every flag is cleared but currentDevice keeps its old value.
     */
    public void setCurrentDevice(ICBlueDevice device) {
        for (String address : allDevices.keySet()) {
            if (address.equals(device.getMacAddress())) {
                currentDevice = allDevices.get(address);
                currentDevice.setCurrentDevice(true);
            } else {
                allDevices.get(address).setCurrentDevice(false);
            }
        }
    }

    /**
     * Same as the overload above, but returns whether the address was found, so callers can tell
     * when nothing was selected.
     */
    public boolean setCurrentDevice(String address) {
        boolean found = false;
        for (String addr : allDevices.keySet()) {
            if (addr.equals(address)) {
                currentDevice = allDevices.get(addr);
                currentDevice.setCurrentDevice(true);
                found = true;
            } else {
                allDevices.get(addr).setCurrentDevice(false);
            }
        }
        return found;
    }

    /**
     * An address that is already known is ignored. The device becomes current only when it is the
     * first entry in the map.
     */
    public void addDevice(ICBlueDevice device) {
        if (!allDevices.containsKey(device.getMacAddress())) {
            BluetoothDeviceData newDevice = new BluetoothDeviceData(device);
            this.allDevices.put(device.getMacAddress(), newDevice);
            if (allDevices.size() == 1) {
                newDevice.setCurrentDevice(true);
                currentDevice = newDevice;
            }
        }
    }

    /**
     * An unknown device is only registered and these readings are discarded, so its values appear
     * from the next advertisement onwards.
     */
    public void updateNonPairableDevice(ICBlueDevice device, String productName,
                                        int productId, int batteryLevel,
                                        int chargingStatus, int rssi,
                                        double temperature1, String sleepTime,
                                        String firmWare) {
        if (allDevices.containsKey(device.getMacAddress())) {
            BluetoothDeviceData bluetoothDevice = allDevices.get(device.getMacAddress());
            bluetoothDevice.setBatteryLevel(batteryLevel);
            bluetoothDevice.setChargingStatus(chargingStatus);
            bluetoothDevice.setRssi(rssi);
            bluetoothDevice.setSleepTime(sleepTime);
            bluetoothDevice.setProductId(productId);
            bluetoothDevice.setProductName(productName);
            bluetoothDevice.setTemperature1(temperature1);
            bluetoothDevice.setLastUpdatedTime();
            bluetoothDevice.setFirmWare(firmWare);
        } else {
            addDevice(device);
        }
    }

    /**
     * Second-probe readings carry only temperature2 and RSSI, so other fields stay as the
     * first-probe update left them.
     */
    public void updateNonPairableProbe2(ICBlueDevice device, double temperature2, int rssi) {
        if (allDevices.containsKey(device.getMacAddress())) {
            BluetoothDeviceData bluetoothDevice = allDevices.get(device.getMacAddress());
            bluetoothDevice.setTemperature2(temperature2);
            bluetoothDevice.setRssi(rssi);
            bluetoothDevice.setLastUpdatedTime();
        } else {
            addDevice(device);
        }
    }

    public void updatePairableDevice(ICBlueDevice device, int productId,
                                     double temperature1, double humidity) {
        if (allDevices.containsKey(device.getMacAddress())) {
            BluetoothDeviceData bluetoothDevice = allDevices.get(device.getMacAddress());
            bluetoothDevice.setProductId(productId);
            bluetoothDevice.setProductName(device.getProductName());
            bluetoothDevice.setTemperature1(temperature1);
            // Humidity is stored only for the RH product, so other products keep the default of
            // 100 from the constructor.
            if (productId == ICBlue.ICBLUE_RH_PRODUCT_ID) {
                bluetoothDevice.setHumidity(humidity);
            }
            bluetoothDevice.setLastUpdatedTime();
        } else {
            addDevice(device);
        }
    }

    /**
     * Ignores unknown addresses and does not refresh lastUpdatedTime.
     */
    public void updateRSSI(ICBlueDevice device, int rssi) {
        if (allDevices.containsKey(device.getMacAddress())) {
            allDevices.get(device.getMacAddress()).setRssi(rssi);
        }
    }

    public void updateBatteryLevel(ICBlueDevice device, int batteryLevel) {
        if (allDevices.containsKey(device.getMacAddress())) {
            allDevices.get(device.getMacAddress()).setBatteryLevel(batteryLevel);
        }
    }

    /**
     * If the removed device was current, currentDevice is cleared only when no devices remain.
     */
    public void removeDevice(ICBlueDevice device) {
        if (allDevices.containsKey(device.getMacAddress())) {
            allDevices.remove(device.getMacAddress());
            if (allDevices.size() == 0) {
                this.currentDevice = null;
            }
        }
    }

    public int getDeviceCount() {
        return allDevices.size();
    }

    public BluetoothDeviceData getDevice(String macAddress) {
        if (allDevices.containsKey(macAddress))
            return allDevices.get(macAddress);
        return null;
    }

    /**
     * num == 1 selects probe 1 and any other value selects probe 2. The unit follows
     * Helper.TEMP_IN_CELSIUS. The result is 0 when no devices are known.
     */
    public float getTemperature(int num) {
        float temperature = 0f;
        if (currentDevice != null) {
            temperature = num == 1 ?
                    currentDevice.getTemperature1(Helper.TEMP_IN_CELSIUS) :
                    currentDevice.getTemperature2(Helper.TEMP_IN_CELSIUS);
        } else if (allDevices.size() > 0) {
            // Adopts the first key in iteration order as current, but does not set its
            // isCurrentDevice flag.
            currentDevice = allDevices.get(allDevices.keySet().iterator().next());
            temperature = num == 1 ?
                    currentDevice.getTemperature1(Helper.TEMP_IN_CELSIUS) :
                    currentDevice.getTemperature2(Helper.TEMP_IN_CELSIUS);
        }
        return temperature;
    }

    public int getBatteryLevel() {
        if (currentDevice != null) {
            return currentDevice.getBatteryLevel();
        }
        // With no current device the battery reads as full (100).
        return 100;
    }

    public String getDeviceName() {
        if (currentDevice != null) {
            return currentDevice.getProductName();
        }
        return "ICBlue";
    }

    public String getTemperatureUnit() {
        return Helper.TEMP_IN_CELSIUS ? "℃" : "℉";
    }

    public boolean isDualProbe() {
        if (currentDevice == null) {
            return false;
        }
        return currentDevice.getIsDualProbe();
    }

    public List<BluetoothDeviceInfo> getDeviceInfo() {
        List<BluetoothDeviceInfo> deviceInfoList = new ArrayList<>();
        for (Map.Entry<String, BluetoothDeviceData> deviceData : allDevices.entrySet()) {
            BluetoothDeviceData data = deviceData.getValue();
            deviceInfoList.add(new BluetoothDeviceInfo(data));
        }
        return deviceInfoList;
    }

    public boolean isTemperatureUpdated() {
        if (currentDevice != null) {
            return currentDevice.isTemperatureUpdated();
        }
        return false;
    }

    public BluetoothDeviceData getCurrentDevice() {
        return currentDevice;
    }

    public int getSelectedProbe() {
        // Writes the shared static back to 1 when probe 2 is selected but the current device is
        // single-probe. With no current device the value is left unchanged.
        if ((Constants.SELECTED_PROBE == 2) && (currentDevice != null) && (!currentDevice.getIsDualProbe())) {
            Constants.SELECTED_PROBE = 1;
        }
        return Constants.SELECTED_PROBE;
    }
}

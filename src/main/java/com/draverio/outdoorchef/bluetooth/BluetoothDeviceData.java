/*
 * Holds the latest readings for one scanned device. It is seeded with defaults from an
 * ICBlueDevice, then changed through package-private setters by AvailableBluetoothDevices.
 * Temperatures are stored as Celsius, converted to Fahrenheit on request, and rounded to one
 * decimal place when read.
 */
package com.draverio.outdoorchef.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.draverio.icblue_library.ICBlue;
import com.draverio.icblue_library.ICBlueDevice;

public class BluetoothDeviceData {

    private BluetoothDevice device;
    private long serialNumber;
    private int productId;
    private double temperature1;
    private double temperature2;
    private double humidity;
    private String productName;
    private int batteryLevel;
    private int chargingStatus;
    private int rssi;
    private String sleepTime;
    private boolean isCurrentDevice;
    /**
     * Set by either temperature setter. The field is private and nothing in this class resets it,
     * so it stays true once set.
     */
    private boolean temperatureUpdated;
    /**
     * Used by the pruning task in AvailableBluetoothDevices, which removes the device once this is
     * 60 s or more in the past.
     */
    private long lastUpdatedTime;
    private String firmWare;

    // whether a connection to this device is possible
    private final boolean isPairable;

    /**
     * Starts with battery 100, humidity 100, RSSI -100, sleepTime "N/A" and firmware "1.0".
     * Stamping the time now gives a new device a full pruning window.
     */
    BluetoothDeviceData(ICBlueDevice iCBlueDevice) {
        temperatureUpdated = false;
        device = iCBlueDevice.getBluetoothDevice();
        isCurrentDevice = false;
        serialNumber = iCBlueDevice.getSerialNumber();
        productId = iCBlueDevice.getProductId();
        batteryLevel = 100;
        humidity = 100;
        temperature1 = 0;
        temperature2 = 0;
        productName = iCBlueDevice.getProductName();
        chargingStatus = 0;
        rssi = -100;
        sleepTime = "N/A";
        lastUpdatedTime = System.currentTimeMillis();
        isPairable = iCBlueDevice.isConnectionPossible();
        firmWare = "1.0";
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public double getHumidity() {
        return humidity;
    }

    public int getChargingStatus() {
        return chargingStatus;
    }

    public String getProductName() {
        return productName;
    }

    float getTemperature1(boolean celsius) {
        return getTemperature(temperature1, celsius);
    }

    float getTemperature2(boolean celsius) {
        return getTemperature(temperature2, celsius);
    }

    public boolean getIsPairable() { return isPairable; }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getProductId() {
        return productId;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public boolean getIsCurrentDevice() {
        return isCurrentDevice;
    }

    public int getRssi() {
        return rssi;
    }

    void setRssi(int rssi) {
        this.rssi = rssi;
    }

    void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    void setChargingStatus(int chargingStatus) {
        this.chargingStatus = chargingStatus;
    }

    void setTemperature1(double temperature) {
        this.temperature1 = temperature;
        temperatureUpdated = true;
    }

    void setProductId(int productId) {
        this.productId = productId;
    }

    void setProductName(String productName) {
        this.productName = productName;
    }

    void setTemperature2(double temperature) {
        this.temperature2 = temperature;
        temperatureUpdated = true;
    }

    boolean isTemperatureUpdated() {
        return temperatureUpdated;
    }

    void setCurrentDevice(boolean currentDevice) {
        isCurrentDevice = currentDevice;
    }

    public void setFirmWare(String firmWare) {
        this.firmWare = firmWare;
    }

    public String getFirmWare(){ return firmWare;}

    long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    void setLastUpdatedTime() {
        lastUpdatedTime = System.currentTimeMillis();
    }

    /**
     * Example: 20.04 °C in Fahrenheit is 68.072, which roundToFloat turns into 68.1.
     */
    private float getTemperature(double temperature, boolean celsius) {
        if (!celsius) {
            temperature = temperature * 9 / 5 + 32;
        }
        return roundToFloat(temperature);
    }

    private float roundToFloat(double value) {
        // Math.round(double) returns a long and dividing by 10.0f gives a float. Halves round up,
        // so 68.65 becomes 68.7 and -0.05 becomes 0.0.
        return Math.round(value * 10) / 10.0f;
    }

    /**
     * Dual-probe support depends only on the product id matching the dual EZ id.
     */
    boolean getIsDualProbe() {
        return productId == ICBlue.GRILLVILLE_DUAL_EZ_PRODUCT_ID;
    }
}

/*
 * Holds the serial number, product name, MAC address and current-device flag copied from a
 * BluetoothDeviceData when it is built. Only the current flag can change later, through
 * setCurrentDevice, which the list adapters call when the selection moves.
 */
package com.draverio.outdoorchef.adapters.settings;

import com.draverio.outdoorchef.bluetooth.BluetoothDeviceData;

public class BluetoothDeviceInfo {
	
	private long serialNumber;
	private String deviceName;
	private boolean isCurrentDevice;
	private String macAddress;

	public BluetoothDeviceInfo(BluetoothDeviceData device) {
		this.serialNumber = device.getSerialNumber();
		this.macAddress = device.getDevice().getAddress();
		this.isCurrentDevice = device.getIsCurrentDevice();
		this.deviceName = device.getProductName();
	}
	
	public long getSerialNumber() {
		return serialNumber;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public boolean isCurrentDevice() {
		return isCurrentDevice;
	}
	
	public void setCurrentDevice(boolean isCurrentDevice) {
		this.isCurrentDevice = isCurrentDevice;
	}
}

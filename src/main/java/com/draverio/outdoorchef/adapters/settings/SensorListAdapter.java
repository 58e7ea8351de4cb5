/*
 * Lists sensors by serial number and shows a tick on the current device. Tapping a row opens a
 * detail dialog built from the live entry in Constants.ALLDEVICES, looked up by MAC address,
 * rather than from the cached BluetoothDeviceInfo. In the dialog, the view button makes that
 * sensor current in the global store and, if that succeeds, closes the dialog and asks
 * SensorListFragment to show live cooking. The close button only cancels the dialog. The caller
 * supplies the list and can swap it with updateBluetoothDevices.
 */
package com.draverio.outdoorchef.adapters.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.bluetooth.BluetoothDeviceData;
import com.draverio.outdoorchef.fragments.rightmenu.SensorListFragment;
import com.draverio.outdoorchef.util.Constants;

import java.util.List;

public class SensorListAdapter extends BaseAdapter {

	private Context context;
	private List<BluetoothDeviceInfo> allDevices;
	private SensorListFragment sensorListFragment;

	public SensorListAdapter(Context context, List<BluetoothDeviceInfo> devices, SensorListFragment sensorListFragment) {
		this.context = context;
		this.allDevices = devices;
		this.sensorListFragment = sensorListFragment;
	}

	@Override
	public int getCount() {
		return allDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return allDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MyHolderView myHolderView;

		if (view == null) {
			view = View.inflate(context, R.layout.listitem_sensorlist, null);
			myHolderView = new MyHolderView(view);
			view.setTag(myHolderView);
		} else {
			myHolderView = (MyHolderView) view.getTag();
		}

		final BluetoothDeviceInfo data = allDevices.get(i);
		// The serial is a long, so it is turned into text, for example 123456 becomes "123456".
		myHolderView.sensorItemName.setText(String.valueOf(data.getSerialNumber()));

		myHolderView.sensorSelectionImage.setVisibility(data.isCurrentDevice() ? View.VISIBLE: View.INVISIBLE);
		// Only the MAC is passed on, so the dialog reflects the device's state at tap time rather
		// than at bind time.
		myHolderView.sensorItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSensorDetail(data.getMacAddress());
			}
		});

		return view;
	}

	public void updateBluetoothDevices(List<BluetoothDeviceInfo> devices) {
		// Only the reference changes, and the next getCount or getView call reads the new list.
		this.allDevices = devices;
	}


	/**
	 * Ticks only the entry whose MAC matches, clears the flag on all others, and then redraws.
	 */
	private void updateCurrentDeviceSelection(String currentMac) {

		for (BluetoothDeviceInfo device : allDevices) {
			device.setCurrentDevice(currentMac.equals(device.getMacAddress()));
		}

		this.notifyDataSetChanged();

	}

	private void showSensorDetail(final String mac) {

		// If the store has no device for this MAC, no dialog is shown.
		BluetoothDeviceData device = Constants.ALLDEVICES.getDevice(mac);
		if (null != device) {
			// A new dialog is built on every tap, and both button listeners capture this one so
			// they can cancel it.
			final Dialog dialog = new Dialog(context);
			// The title feature must be requested before setContentView, which happens at the end
			// of this method.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			// getWindow can return null, hence the check. A transparent window background leaves
			// only the inflated layout's own background visible.
			if (null != dialog.getWindow()) {
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}

			View v = View.inflate(context, R.layout.dialog_sensordetail, null);

			TextView name = (TextView) v.findViewById(R.id.sensorDetailDialog_name);
			TextView id = (TextView) v.findViewById(R.id.sensorDetailDialog_id);

			TextView tempRange = (TextView) v.findViewById(R.id.sensorDetailDialog_tempRange);
			TextView probeId = (TextView) v.findViewById(R.id.sensorDetailDialog_probeId);
			TextView version = (TextView) v.findViewById(R.id.sensorDetailDialog_version);
			TextView macAddress = (TextView) v.findViewById(R.id.sensorDetailDialog_macAddress);
			TextView batteryLevel = (TextView) v.findViewById(R.id.sensorDetailDialog_batteryLevel);
			TextView rssi = (TextView) v.findViewById(R.id.sensorDetailDialog_rssi);
			TextView communicationMode = (TextView) v.findViewById(R.id.sensorDetailDialog_communicationMode);
			TextView ssidConnected = (TextView) v.findViewById(R.id.sensorDetailDialog_ssidConnected);
			TextView scanError = (TextView) v.findViewById(R.id.sensorDetailDialog_scanError);
			TextView storeAndForward = (TextView) v.findViewById(R.id.sensorDetailDialog_storeAndForward);

			// Temperature range, communication mode, SSID, scan error and store-and-forward are
			// fixed texts. Only probe id, firmware, MAC, battery and RSSI come from the device.
			tempRange.setText("0\u2103 to 250\u2103");
			probeId.setText(String.valueOf(device.getProductId()));
			version.setText(device.getFirmWare());
			macAddress.setText(device.getDevice().getAddress());
			// Units are appended to the raw numbers, for example battery 80 shows "80%" and RSSI
			// -67 shows "-67 dBm".
			batteryLevel.setText(device.getBatteryLevel() + "%");
			rssi.setText(device.getRssi() + " dBm");
			communicationMode.setText("Bluetooth");
			ssidConnected.setText("--");
			scanError.setText("No Error");
			storeAndForward.setText("OFF");

			// One specific product name is shown under a different display name, and all other
			// names are shown as they are. equals is called on getProductName, so that value must
			// not be null here.
			name.setText(device.getProductName().equals("GRILLVILLE_DUAL_EZ") ? "GOURMET_CHECK_DUAL_BT" : device.getProductName());
			// The serial appears in parentheses, for example "(123456)".
			id.setText("(" + String.valueOf(device.getSerialNumber()) + ")");
			Button viewSensorButton = (Button)v.findViewById(R.id.sensorDetailDialog_viewSensor);
			Button closeSensorButton = (Button)v.findViewById(R.id.sensorDetailDialog_closeSensor);
			viewSensorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// If setCurrentDevice returns false, the dialog stays open and no navigation
					// happens.
					if (Constants.ALLDEVICES.setCurrentDevice(mac)) {
						dialog.cancel();
						sensorListFragment.showLiveCookingFragment();
					}
				}
			});
			closeSensorButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});

			// The content is set after the title feature request and before show, as Dialog
			// requires.
			dialog.setContentView(v);
			dialog.show();
		}
	}


	/**
	 * Caches the layout, serial text and tick image of one sensor row.
	 */
	private class MyHolderView {
		private View sensorItemLayout;
		private TextView sensorItemName;
		private ImageView sensorSelectionImage;

		MyHolderView(View v) {
			sensorItemLayout        = v.findViewById(R.id.sensorlist_sensorItemLayout);
			sensorItemName          = (TextView) v.findViewById(R.id.sensorlist_sensorNameText);
			sensorSelectionImage    = (ImageView) v.findViewById(R.id.sensorlist_tickIimage);
		}
	}


}

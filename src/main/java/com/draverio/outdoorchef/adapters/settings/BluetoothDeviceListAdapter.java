/*
 * Lists Bluetooth devices by name and shows a tick on the current one. Tapping a row asks
 * Constants.ALLDEVICES to make that MAC address current. Only if that succeeds does the adapter
 * update every entry's flag so the tick moves, and then it redraws. The caller supplies the device
 * list and can swap it with updateBluetoothDevices.
 */
package com.draverio.outdoorchef.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.fragments.rightmenu.BluetoothDeviceListFragment;
import com.draverio.outdoorchef.util.Constants;

import java.util.List;

public class BluetoothDeviceListAdapter extends BaseAdapter {
	private Context context;
	private List<BluetoothDeviceInfo> availableDevices;
	private BluetoothDeviceListFragment bluetoothDeviceListFragment;
	private LayoutInflater inflater;


	public BluetoothDeviceListAdapter(Context context, List<BluetoothDeviceInfo> availableDevices, BluetoothDeviceListFragment bluetoothDeviceFragment) {
		this.context = context;
		this.availableDevices = availableDevices;
		// The inflater is created once from the context and reused for every new row.
		this.inflater= LayoutInflater.from(this.context);
		this.bluetoothDeviceListFragment = bluetoothDeviceFragment;
	}

	public void updateBluetoothDevices(List<BluetoothDeviceInfo> devices) {
		// Only the reference changes, and the next getCount or getView call reads the new list.
		this.availableDevices = devices;
	}

	@Override
	public int getCount() {
		return availableDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return availableDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyViewHolder myViewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_bluetoothdevice, null);

			// The holder is created and tagged only for a freshly inflated row, and recycled rows
			// take it from their tag.
			myViewHolder = new MyViewHolder(convertView);
			convertView.setTag(myViewHolder);

		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}

		final BluetoothDeviceInfo data = availableDevices.get(position);
		myViewHolder.deviceName.setText(data.getDeviceName());

		// INVISIBLE keeps the tick's space so names stay aligned whether or not they are ticked.
		myViewHolder.tickImage.setVisibility(data.isCurrentDevice() ? View.VISIBLE: View.INVISIBLE);

		
		// The listener is set on every bind and captures this row's data, so a recycled row acts
		// on the device it now shows.
		myViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The local selection moves only when the global store accepts the MAC. If
				// setCurrentDevice returns false, the ticks stay as they are.
				if (Constants.ALLDEVICES.setCurrentDevice(data.getMacAddress())) {
					updateCurrentDeviceSelection(data.getMacAddress());
				}
			}
		});
		
		return convertView;
	}



	/**
	 * Sets the flag true for entries whose MAC matches and false for all others. For example, with
	 * A current, tapping B clears A and ticks B. If two entries shared a MAC, both would be
	 * ticked.
	 */
	private void updateCurrentDeviceSelection(String currentMac) {

		for (BluetoothDeviceInfo device : availableDevices) {
			device.setCurrentDevice(currentMac.equals(device.getMacAddress()));
		}

		this.notifyDataSetChanged();

	}

	private class MyViewHolder {
		private ImageView tickImage;
		private TextView deviceName;
		private View itemLayout;

		MyViewHolder(View v) {
			tickImage   = (ImageView) v.findViewById(R.id.bluetoothsettings_listItemImage);
			deviceName  = (TextView) v.findViewById(R.id.bluetoothsettings_listItemName);
			itemLayout  = v.findViewById(R.id.bluetoothsettings_listItemLayout);
		}
	}
}

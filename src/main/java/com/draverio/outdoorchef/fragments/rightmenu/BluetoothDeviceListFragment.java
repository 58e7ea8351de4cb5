/*
 * Builds the Bluetooth device list screen: a back button and a list backed by the device info that
 * Constants.ALLDEVICES holds when the view is created. The list is filled only here, so devices
 * found later appear only after the view is created again.
 */
package com.draverio.outdoorchef.fragments.rightmenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.settings.BluetoothDeviceListAdapter;
import com.draverio.outdoorchef.util.Constants;

/**
 * Lists the known Bluetooth devices; tapping one makes it the current device.
 */
public class BluetoothDeviceListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bluetoothdevicelist, container, false);

        // Back pops the back stack entry that was added when this screen was opened over the menu.
        view.findViewById(R.id.bluetoothdevicelist_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        ((ListView) view.findViewById(R.id.bluetoothdevicelist_listView)).setAdapter(
                new BluetoothDeviceListAdapter(getActivity(), Constants.ALLDEVICES.getDeviceInfo(), this));

        return view;
    }
}

/*
 * Builds the sensor list screen from the device info in Constants.ALLDEVICES. The adapter is kept
 * in a field so showLiveCookingFragment can refresh it. The adapter's detail dialog calls back
 * into showLiveCookingFragment, which reloads the device info and then pushes LiveCookingFragment
 * on top with slide animations and a back stack entry.
 */
package com.draverio.outdoorchef.fragments.rightmenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.settings.SensorListAdapter;
import com.draverio.outdoorchef.fragments.cockpit.LiveCookingFragment;
import com.draverio.outdoorchef.util.Constants;

/**
 * Lists the known sensors; the adapter's detail dialog makes one current and opens live cooking.
 */
public class SensorListFragment extends Fragment {

    /**
     * Set in onCreateView, so showLiveCookingFragment may only be called once the view exists.
     */
    private SensorListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sensorlist, container, false);

        view.findViewById(R.id.sensorlist_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        adapter = new SensorListAdapter(getActivity(), Constants.ALLDEVICES.getDeviceInfo(), this);
        ((ListView) view.findViewById(R.id.sensorlist_listView)).setAdapter(adapter);

        return view;
    }

    /**
     * Opens live cooking (fragmentState 0) for the sensor just made current. The list is refreshed
     * first so its tick shows the new current sensor when the user comes back.
     */
    public void showLiveCookingFragment() {
        // Reloads the device info from ALLDEVICES, because the current sensor changed after the
        // list was built.
        adapter.updateBluetoothDevices(Constants.ALLDEVICES.getDeviceInfo());
        adapter.notifyDataSetChanged();

        Bundle bundle = new Bundle();
        bundle.putInt("fragmentState", 0);
        LiveCookingFragment fragment = new LiveCookingFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        // The fragment is added over this list rather than replacing it, so Back returns to the
        // refreshed list.
        fragmentTransaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}

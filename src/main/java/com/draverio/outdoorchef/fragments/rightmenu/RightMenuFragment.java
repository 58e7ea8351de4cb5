/*
 * Builds the right-side menu. Its three buttons go through one onClick switch, and the FAQ list is
 * filled by FaqAdapter. Talk to us needs the user's messages first: showTalkToUsFragment queries
 * them in the background and only then calls openTalkToUs, which puts them in the arguments. Both
 * that screen and the device list are pushed by addNewFragment with slide animations and a back
 * stack entry.
 */
package com.draverio.outdoorchef.fragments.rightmenu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.helpcenter.FaqAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-side menu: opens Talk to us and the Bluetooth device list, and shows the help centre FAQ.
 */
public class RightMenuFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rightmenu, container, false);

        view.findViewById(R.id.rightmenu_back).setOnClickListener(this);
        view.findViewById(R.id.rightmenu_talkToUs).setOnClickListener(this);
        view.findViewById(R.id.rightmenu_bluetoothDevices).setOnClickListener(this);

        ((ListView) view.findViewById(R.id.rightmenu_faqList)).setAdapter(new FaqAdapter(getActivity()));

        return view;
    }

    @Override
    public void onClick(View view) {

        // Each id handled here is registered as a listener in onCreateView; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.rightmenu_back:
                getActivity().getSupportFragmentManager().popBackStack();
                break;

            case R.id.rightmenu_talkToUs:
                showTalkToUsFragment();
                break;

            case R.id.rightmenu_bluetoothDevices:
                addNewFragment(new BluetoothDeviceListFragment(), null);
                break;
        }
    }

    /**
     * Loads the signed-in user's messages, oldest first, and opens Talk to us with them. Signed
     * out, or when loading fails, the screen opens with an empty list.
     */
    private void showTalkToUsFragment() {

        // Signed out there is no user to query by, so the screen opens at once with no messages.
        if (ParseUser.getCurrentUser() == null) {
            openTalkToUs(new ArrayList<ParseObject>());
            return;
        }

        ParseQuery<ParseObject> query = ParseQuery.getQuery("PFMessage");
        // The user field is compared with the object id string, not with the ParseUser object.
        query.whereEqualTo("user", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // The menu may have been closed while the messages loaded.
                if (!isAdded())
                    return;
                // The results are copied into an ArrayList because putParcelableArrayList takes
                // that type. A failed query opens the screen with an empty list and shows no
                // error.
                openTalkToUs(e == null ? new ArrayList<>(objects) : new ArrayList<ParseObject>());
            }
        });
    }

    private void openTalkToUs(ArrayList<ParseObject> messages) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("messages", messages);
        addNewFragment(new TalkToUsFragment(), bundle);
    }

    /**
     * Adds the fragment on top of the current screen rather than replacing it, and records the
     * step so Back or popBackStack removes it again. A null bundle leaves the fragment without
     * arguments, and the class name serves as its tag.
     */
    private void addNewFragment(Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_right);
        fragmentTransaction.add(R.id.fragmentFrame, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}

/*
 * Displays the barbecue culture web page by reusing StoreFragment.showPage, which inflates the
 * store layout, wires its back button to pop this fragment and loads the URL taken from resources.
 */
package com.draverio.outdoorchef.fragments.barbecueculture;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.fragments.store.StoreFragment;

/**
 * Shows the barbecue culture page, in the store's web page layout.
 */
public class BarbecueCultureFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return StoreFragment.showPage(this, inflater, container, getString(R.string.barbecueculture_url));
    }
}

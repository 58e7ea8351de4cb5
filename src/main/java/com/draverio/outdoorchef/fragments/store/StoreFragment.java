package com.draverio.outdoorchef.fragments.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draverio.outdoorchef.R;

/**
 * Shows the store page in a WebView, with a back button.
 */
public class StoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return showPage(this, inflater, container, getString(R.string.store_url));
    }

    /**
     * Inflates the web page layout, wires its back button and loads url; links stay in the WebView.
     */
    public static View showPage(final Fragment fragment, LayoutInflater inflater, ViewGroup container, String url) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);

        view.findViewById(R.id.store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        WebView browser = (WebView) view.findViewById(R.id.store_webview);
        browser.setWebViewClient(new WebViewClient());
        browser.getSettings().setLoadsImagesAutomatically(true);
        browser.loadUrl(url);

        return view;
    }
}

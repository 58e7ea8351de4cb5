/*
 * Shows the privacy policy in the device language inside a WebView, with a spinner while it loads.
 * The accept and decline buttons stay hidden until the page finishes loading. Decline closes the
 * activity, and continue records acceptance through Helper. Links followed inside the page load in
 * the same WebView.
 */
package com.draverio.outdoorchef.fragments;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.util.Helper;

import java.util.Locale;

public class PrivacyPolicyFragment extends Fragment {

    private View layout;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.fragment_privaypolicy, container, false);

        // The spinner is shown before the page is requested and dismissed in onPageFinished; Back
        // can cancel it, but touching outside cannot.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();

        // Hidden until the page finishes loading, so the choice only appears once the policy is on
        // screen.
        layout = mainLayout.findViewById(R.id.privacypolicy_bottomLayout);
        layout.setVisibility(View.INVISIBLE);

        Button dontAccept = (Button) mainLayout.findViewById(R.id.privacyPolicy_dontAccept);
        dontAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        Button continueButton = (Button) mainLayout.findViewById(R.id.privacyPolicy_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.updatePrivacyAccepted(getActivity(), true);
            }
        });

        // Only English, German and French have their own page; any other language code, such as
        // es, falls back to the English page.
        String language = Locale.getDefault().getLanguage();
        String url;

        switch (language) {
            case "en":
                url = "https://vendor.example/en/datenschutz/";
                break;
            case "de":
                url = "https://vendor.example/de/datenschutz/";
                break;
            case "fr":
                url = "https://vendor.example/fr/datenschutz/";
                break;
            default:
                url = "https://vendor.example/en/datenschutz/";
                break;
        }

        WebView browser = (WebView) mainLayout.findViewById(R.id.privacypolicy_webview);
        browser.setWebViewClient(new MyBrowser());
        browser.getSettings().setLoadsImagesAutomatically(true);
        browser.getSettings().setBuiltInZoomControls(false);
        browser.loadUrl(url);

        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spinner's window belongs to the activity, so it goes with this view.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Both overloads load the requested address in this WebView and return true, so navigation
     * stays inside the fragment instead of opening an external browser. The String form serves
     * devices older than API 24, and the request form serves API 24 and later.
     */
    private class MyBrowser extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // onPageFinished can run more than once, for example after a followed link, so the
            // spinner is dismissed only while it is still showing; the button bar is made visible
            // each time.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            layout.setVisibility(View.VISIBLE);
        }

    }
}

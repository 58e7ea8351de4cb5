package com.draverio.outdoorchef;

import android.app.Application;

import com.parse.Parse;

/**
 * Application start: connects the Parse SDK to the backend named in the resources.
 */
public class OutdoorChefApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}

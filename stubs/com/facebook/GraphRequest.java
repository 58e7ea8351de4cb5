/*
 * Stand-in for the Facebook Android SDK's GraphRequest, which no registry here serves with the
 * Parse Facebook utilities. Facebook cannot be reached from this build, so every request answers
 * with an empty response. Only the members the project calls exist.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A Graph API request.
 */
public class GraphRequest {

    /**
     * Receives the response on the main thread.
     */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }

    /**
     * Answers on the main thread with a response that has no body.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new GraphResponse(null));
                }
            }
        });
    }
}

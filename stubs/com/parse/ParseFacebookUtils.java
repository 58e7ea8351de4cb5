/*
 * Stand-in for ParseFacebookUtils (Parse's Facebook sign-in utilities), which no registry here
 * serves with a resolvable Facebook SDK. Facebook is a sign-in service this build cannot reach,
 * so sign-in always answers that it is not available. Only the members the project calls exist.
 */
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

/**
 * Facebook sign-in for Parse users, unavailable in this build.
 */
public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    /**
     * Answers on the main thread with no user and a ParseException saying Facebook sign-in is
     * not available.
     */
    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                            final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.OTHER_CAUSE, "Facebook sign-in is not available"));
            }
        });
    }

    /**
     * No Facebook activity is ever started, so there is no result to take.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
